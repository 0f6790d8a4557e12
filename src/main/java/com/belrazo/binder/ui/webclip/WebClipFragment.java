package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.UserBinder;

public class WebClipFragment extends com.belrazo.binder.ui.base.MXFragment {

    public static void show(UserBinder arg0, Object arg1) {
        
    }

    public static void showForResult(android.support.v4.app.Fragment arg0, int arg1, String arg2) {

    }
}
