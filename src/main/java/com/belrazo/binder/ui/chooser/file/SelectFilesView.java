package com.belrazo.binder.ui.chooser.file;

/**
 * The files chooser's screen (SelectFilesFragment): the page chooser's view, which can also close.
 */
public interface SelectFilesView extends SelectPageView {

    void closeView();
}
