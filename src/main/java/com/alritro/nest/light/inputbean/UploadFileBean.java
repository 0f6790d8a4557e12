package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * 文件上传入参: the local file, the name to show, and the page's progress handler.
 */
public class UploadFileBean implements Serializable {

    private String filePath;

    private String fileName;

    private String uploadCallBack;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUploadCallBack() {
        return uploadCallBack;
    }
}
