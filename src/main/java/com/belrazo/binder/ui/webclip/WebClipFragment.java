package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.UserBinder;

public class WebClipFragment extends com.belrazo.binder.ui.base.MXFragment {

    public static void show(UserBinder arg0, Object arg1) {
        
    }
}
