/*
 * Serves the files to sign of one chat through a file-folder interactor bound to the chat's inner
 * binder and built lazily. The first fetchSignFiles call, or the first non-null change listener,
 * builds that interactor. Its signature-file callbacks convert each batch and forward it to
 * whichever listener is set at that moment. cleanup drops both the listener and the interactor,
 * and a later call builds a new interactor. getList is not supported, so results arrive only
 * through callbacks.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The files to sign of one chat, read from the chat's binder.
 */
public class SignFileRepoImpl implements SignFileRepo {
    private static final String TAG = SignFileRepoImpl.class.getSimpleName();

    /**
     * Must be a ChatImpl, because interactor() casts it to reach the user binder on first use.
     */
    private final Chat chat;
    private BinderFileFolderInteractor interactor;
    /**
     * Read at every callback rather than captured, so replacing or clearing it affects later
     * batches without rebuilding the interactor.
     */
    private BaseRepo.OnRepoChangedListener<SignFile> listener;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
    }

    /**
     * Builds on first need and then reuses the same interactor until cleanup. For example,
     * setOnChangedListener(l) followed by fetchSignFiles(cb) share one interactor.
     */
    private BinderFileFolderInteractor interactor() {
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
            interactor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(), null,
                    new BinderFileFolderInteractor.OnSignatureFileCallback() {
                        @Override
                        public void onSignatureFilesCreated(List<SignatureFile> files) {
                            // After setOnChangedListener(null) the interactor keeps running, so
                            // batches can still arrive; the null check drops them.
                            if (listener != null) listener.onCreated(toSignFiles(files));
                        }

                        @Override
                        public void onSignatureFilesUpdated(List<SignatureFile> files) {
                            if (listener != null) listener.onUpdated(toSignFiles(files));
                        }

                        @Override
                        public void onSignatureFilesDeleted(List<SignatureFile> files) {
                            if (listener != null) listener.onDeleted(toSignFiles(files));
                        }
                    });
        }
        return interactor;
    }

    @Override
    public void fetchSignFiles(final ApiCallback<List<SignFile>> apiCallback) {
        Log.i(TAG, "fetchSignFiles() called with: apiCallback = {}", apiCallback);
        // The fetch result goes only to apiCallback, while change batches from this same
        // interactor go to the listener field.
        interactor().subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> result) {
                apiCallback.onCompleted(toSignFiles(result));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchSignFiles: onError() called with: errorCode = {}, message = {}", errorCode, message);
                // The backend code is mapped to an SDK code and the message is rebuilt from that
                // SDK code, so the backend message only reaches the log.
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                apiCallback.onError(newErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode));
            }
        });
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<SignFile> listener) {
        this.listener = listener;
        // A non-null listener forces the interactor into being so batches can reach it. A null
        // listener only clears the field and leaves an existing interactor running.
        if (listener != null) {
            interactor();
        }
    }

    @Override
    public List<SignFile> getList() {
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void cleanup() {
        listener = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * Always returns a new list, and a null input yields an empty one, so listeners and callbacks
     * never receive null.
     */
    private static List<SignFile> toSignFiles(List<SignatureFile> files) {
        List<SignFile> result = new ArrayList<>();
        if (files != null) {
            for (SignatureFile file : files) {
                result.add(new SignFileImpl(file));
            }
        }
        return result;
    }
}
