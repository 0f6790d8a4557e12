/*
 * Holds a total file size and a list of file strings, both fixed at construction. The list is kept
 * as the same reference passed in, not copied.
 */
package com.belrazo.sdk.chat.model;

import java.util.List;

/**
 * The files about to be uploaded and their total size.
 */
public class UploadFilesData {
    private final long currentTotalFileSize;
    private final List<String> filesList;

    public UploadFilesData(long currentTotalFileSize, List<String> filesList) {
        this.currentTotalFileSize = currentTotalFileSize;
        this.filesList = filesList;
    }

    public long getCurrentTotalFileSize() {
        return currentTotalFileSize;
    }

    public List<String> getFilesList() {
        return filesList;
    }
}
