package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.support.v4.app.Fragment;
import com.belrazo.binder.model.entity.UserBinder;

public class WEditorFragment extends com.belrazo.binder.ui.base.MXFragment {

    public static void createWebNote(Context arg0, Fragment arg1, int arg2, Object arg3, UserBinder arg4) {
        
    }

    public static void editWebNote(Context arg0, Fragment arg1, int arg2, String arg3, String arg4, Object arg5) {
        
    }

    public static void createWebNoteForLiveMeet(Context arg0, Fragment arg1, int arg2, Object arg3, Object arg4) {

    }
}
