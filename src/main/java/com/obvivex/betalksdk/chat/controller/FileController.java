/*
 * Thin wrapper that forwards file-picking and signing activity launches, plus cleanup, to the
 * underlying SDK's file controller it is built with.
 */
package com.obvivex.betalksdk.chat.controller;

import com.obvivex.betalksdk.common.BaseController;

public class FileController implements BaseController {
    /**
     * Set once by the constructor; all three methods call straight through to it.
     */
    private com.belrazo.sdk.chat.controller.FileController delegate;

    public FileController(com.belrazo.sdk.chat.controller.FileController mxFileController){
        this.delegate = mxFileController;
    }

    /**
     * Open the attachment select activity
     *
     */
    public void startFileActivity() {
        delegate.startFileActivity();
    }

    /**
     * Open the sign select activity
     *
     */
    public void startSignFileActivity() {
        delegate.startSignFileActivity();
    }

    /**
     * Called when finalize fragment
     *
     */
    @Override
    public void cleanup() {
        delegate.cleanup();
    }
}
