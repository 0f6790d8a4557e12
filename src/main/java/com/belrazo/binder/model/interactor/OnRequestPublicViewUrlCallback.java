package com.belrazo.binder.model.interactor;

/**
 * The answer to a request for a public view link: its view, picture and download links, or
 * the error.
 */
public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);

    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
