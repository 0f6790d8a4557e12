package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * 文件下载入参: the file's address, or its token in the file centre, and the page's progress
 * handler.
 */
public class DownloadFileBean implements Serializable {

    private String url;

    private String fileToken;

    private String dowloadCallBack;

    public String getUrl() {
        return url;
    }

    public String getFileToken() {
        return fileToken;
    }

    public String getDowloadCallBack() {
        return dowloadCallBack;
    }
}
