package com.alritro.nest.light.outputbean;

import java.io.Serializable;

/**
 * 文件上传进度: the file and how far its upload has come (0 to 1).
 */
public class UploadCallBackBean implements Serializable {

    private String filePath;

    private String fileName;

    private float progress;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
