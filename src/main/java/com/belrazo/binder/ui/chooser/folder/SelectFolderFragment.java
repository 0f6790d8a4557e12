package com.belrazo.binder.ui.chooser.folder;

public class SelectFolderFragment extends com.belrazo.binder.ui.base.MXFragment {

    public static final String TAG = "SelectFolderFragment";
}
