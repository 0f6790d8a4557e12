package com.belrazo.binder.ui.chooser.file;

/**
 * The files chooser's presenter is the page chooser's (SelectPagePresenterImpl), under the name
 * that SelectFilesFragment uses.
 */
public class SelectFilesPresenterImpl extends SelectPagePresenterImpl implements SelectFilesPresenter {
}
