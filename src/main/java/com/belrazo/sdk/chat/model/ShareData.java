package com.belrazo.sdk.chat.model;

/**
 * The links of a shared file: the page to view it and the one to download it.
 */
public class ShareData {
    private final String shareLink;
    private final String downloadLink;

    public ShareData(String shareLink, String downloadLink) {
        this.shareLink = shareLink;
        this.downloadLink = downloadLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
