package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.SignFile;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;

import java.util.List;

/**
 * This class defines API for accessing / maintaining SignFiles within a Chat.
 *
 *
 */
public class SignFileRepo implements BaseRepo<SignFile> {

    /**
     * This wrapper is bound to the chat it was created for and forwards every call to this wrapped
     * repo.
     */
    private com.belrazo.sdk.chat.repo.SignFileRepo mxSignFileRepo;

    public SignFileRepo(com.belrazo.sdk.chat.repo.SignFileRepo mxSignFileRepo) {
        this.mxSignFileRepo = mxSignFileRepo;
    }

    /**
     * Fetches the SignFile list of the chat.<br/>
     *
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void fetchSignFiles(ApiCallback<List<SignFile>> apiCallback) {
        // The list reaches the caller converted to SDK SignFile objects.
        mxSignFileRepo.fetchSignFiles(ApiAdapters.signFileListCallback(apiCallback));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<SignFile> listener) {
        mxSignFileRepo.setOnChangedListener(ApiAdapters.signFileListener(listener));
    }

    @Override
    public List<SignFile> getList() {
        // This repo has no synchronous list. Callers must use fetchSignFiles instead.
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void cleanup() {
        mxSignFileRepo.cleanup();
    }
}
