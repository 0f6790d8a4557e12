package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * A host's cloud storage that files can be imported from: its entry in the add-file list and its
 * file chooser.
 */
public interface CloudStorageServiceProvider {

    void startFileChooser(Context context, int requestCode, Bundle args);

    int getIconRes(FileImportEntry entry);

    int getLabelRes(FileImportEntry entry);

    /** Its own entries, offered in the add-file list. */
    List<FileImportEntry> getExtEntries();
}
