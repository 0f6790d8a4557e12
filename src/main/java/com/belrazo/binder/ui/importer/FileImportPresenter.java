/*
 * Declares the presenter contract for the file import entry list, bound to a FileImportView and a
 * String parameter. It also holds two separate id sets for the same sources: ids saved in
 * preferences and entry ids used for the list. A source usually has different numbers in each set;
 * for example, gallery is saved as 3 but listed as 0.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface FileImportPresenter extends MvpPresenter<FileImportView, String> {

    /**
     * saved value
     */
    int SAVE_ENTRY_ID_INVALID = -1;
    /**
     * Negative ids have the same value in both sets.
     */
    int SAVE_ENTRY_ID_EMTPY = -2;

    int SAVE_ENTRY_ID_NOTE = 0;
    int SAVE_ENTRY_ID_WHITEBOARD = 1;
    int SAVE_ENTRY_ID_LOCAL_SD = 2;
    int SAVE_ENTRY_ID_GALLERY = 3;
    int SAVE_ENTRY_ID_CAMERA = 4;
    int SAVE_ENTRY_ID_WEB = 5;
    int SAVE_ENTRY_ID_DESKTOP = 6;
    int SAVE_ENTRY_ID_GEO_LOCATION = 7;
    int SAVE_ENTRY_ID_BINDER_PAGE = 8;
    int SAVE_ENTRY_ID_DROPBOX = 9;
    int SAVE_ENTRY_ID_GDRIVE = 11;
    int SAVE_ENTRY_ID_TODO = 12;

    /**
     * entry id
     */
    int ENTRY_ID_INVALID = -1;
    int ENTRY_ID_EMPTY = -2;

    int ENTRY_ID_GALLERY = 0;
    int ENTRY_ID_CAMERA = 1;
    int ENTRY_ID_LOCAL_SD = 2;
    int ENTRY_ID_WHITEBOARD = 3;
    int ENTRY_ID_NOTE = 4;
    int ENTRY_ID_TODO = 5;
    int ENTRY_ID_GEO_LOCATION = 6;
    int ENTRY_ID_WEB = 7;
    int ENTRY_ID_DESKTOP = 8;
    int ENTRY_ID_BINDER_PAGE = 9;
    int ENTRY_ID_DROPBOX = 11;
    int ENTRY_ID_GDRIVE = 10;
    int ENTRY_ID_TAKE_PHOTO = 16;
    int ENTRY_ID_TAKE_VIDEO = 17;
    int ENTRY_ID_MORE = 18;

    int ENTRY_ID_CHOOSE_PHOTO = 14;
    int ENTRY_ID_CHOOSE_VIDEO = 15;

    /*
    * customization
    */
    int ENTRY_ID_CUSTOMIZATION = 19;

}
