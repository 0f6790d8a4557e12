package com.belrazo.binder.ui.chooser.file;

/**
 * The files chooser's presenter: the same as the page chooser's.
 */
public interface SelectFilesPresenter extends SelectPagePresenter {
}
