/*
 * Wraps a share result object and exposes its download and share links, with each getter
 * delegating straight to the wrapped instance.
 */
package com.obvivex.betalksdk.chat.model;

/**
 * Share data returned by server.
 */
public class ShareData {
    private com.belrazo.sdk.chat.model.ShareData belrazoShareData;

    public ShareData(com.belrazo.sdk.chat.model.ShareData mxShareData) {
        // Stored without a null check, so a null argument makes both getters throw
        // NullPointerException.
        this.belrazoShareData = mxShareData;
    }

    /**
     * Downloadable link.
     */
    public String getDownloadLink() {
        return belrazoShareData.getDownloadLink();
    }

    /**
     * Shareable link.
     */
    public String getShareLink() {
        return belrazoShareData.getShareLink();
    }
}
