package com.belrazo.sdk.chat.impl;

import android.content.Intent;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.util.Log;

public class FileControllerImpl implements FileController {
    private final static String TAG = FileControllerImpl.class.getSimpleName();
    private final File file;

    public FileControllerImpl(File file) {
        this.file = file;
    }

    @Override
    public void startFileActivity() {
        Log.i(TAG, "startFileActivity() called with files = {}", file);
        if (!(file instanceof SignFile)) {
            if (file.getChat() == null) {
                Log.w(TAG, "startFileActivity: no chat found for file = {}", file);
                return;
            }
            BinderObject bo = new BinderObject();
            bo.setObjectId(file.getChat().getId());
            Navigator.navigateToPageView(ApplicationDelegate.getContext(), bo, ((FileImpl) file).getBinderFile());
        }
    }

    @Override
    public void startSignFileActivity() {
        Log.i(TAG, "startSignFileActivity() called with files = {}", file);
        if (file instanceof SignFile) {
            SignatureFile signatureFile = ((SignFileImpl) file).getSignatureFile();
            Intent i = PagerActivity.getSignAtPageStartIntent(ApplicationDelegate.getContext(), signatureFile.getObjectId(), signatureFile, PagerActivity.ViewSignStage.VIEW, false);
            ApplicationDelegate.getContext().startActivity(i);
        }
    }

    @Override
    public void cleanup() {

    }
}
