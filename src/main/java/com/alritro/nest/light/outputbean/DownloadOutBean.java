/*
 * Carries the local path of a downloaded file back to the page as a plain serializable holder.
 */
package com.alritro.nest.light.outputbean;

import java.io.Serializable;

/**
 * 文件下载结果: where the downloaded file is.
 */
public class DownloadOutBean implements Serializable {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
