package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.common.BaseController;

/**
 * Opens a chat's files, or its files to sign, in their own screen.
 */
public interface FileController extends BaseController {

    void startFileActivity();

    void startSignFileActivity();
}
