/*
 * The add-file panel's view side: its presenter hands it the list of entries to show.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The add-file panel.
 */
public interface FileImportView extends MvpView {

    void setListItems(List<FileImportEntry> entries);
}
