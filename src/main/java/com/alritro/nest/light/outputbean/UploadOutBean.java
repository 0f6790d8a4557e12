/*
 * Serializable upload result that carries the returned file path and file token as strings, each
 * null until set.
 */
package com.alritro.nest.light.outputbean;

import java.io.Serializable;

/**
 * 文件上传bean
 */
public class UploadOutBean implements Serializable {

    /**
     * 文件上传后返回的路径
     */
    private String filePath;


    /**
     * 文件上传后返回文件token
     */
    private String fileToken;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileToken() {
        return fileToken;
    }

    /**
     * Stores the token unchanged, so getFileToken returns null if it was never set.
     */
    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

}
