/*
 * Download callback payload that pairs a URL and a file token with a float progress value. The
 * constructor sets all three at once, and setters may change them later.
 */
package com.alritro.nest.light.outputbean;

public class DownloadCallBackBean {
    private String url;
    private String fileToken;
    private float progress;

    /**
     * There is no no-argument constructor, so every instance needs all three values, and progress
     * is stored without a range check.
     */
    public DownloadCallBackBean(String url, String fileToken, float progress) {
        this.url = url;
        this.fileToken = fileToken;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
