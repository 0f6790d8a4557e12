package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The screen that lists the sources files can be added from, to switch them on or off.
 */
public interface RepositoriesView {

    void setListItems(List<FileImportEntry> entries);
}
