package com.obvivex.betalksdk.chat.model;

import java.util.List;

public class UploadFilesData {
    private com.belrazo.sdk.chat.model.UploadFilesData belrazoUploadFilesData;

    public UploadFilesData(com.belrazo.sdk.chat.model.UploadFilesData uploadFilesData) {
        this.belrazoUploadFilesData = uploadFilesData;
    }

    /**
     * Builds a new SDK object from the given total size and file paths. Both are passed on
     * unchanged, with no check for null or empty input.
     */
    public UploadFilesData(long currentTotalFileSize, List<String> filesList) {
        this.belrazoUploadFilesData = new com.belrazo.sdk.chat.model.UploadFilesData(currentTotalFileSize, filesList);
    }

    /**
     * get total file size
     *
     * @return the total file size
     */
    public long getCurrentTotalFileSize() {
        return belrazoUploadFilesData.getCurrentTotalFileSize();
    }

    /**
     * get files list data
     *
     * @return the list of files' path
     */
    public List<String> getFilesList() {
        return belrazoUploadFilesData.getFilesList();
    }
}
