package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.File;
import com.obvivex.betalksdk.chat.model.Folder;
import com.obvivex.betalksdk.chat.model.ShareData;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;

import java.util.List;

/**
 * This class defines API for accessing / maintaining files within a Chat.
 */
public class FileRepo implements BaseRepo<File> {

    /**
     * This wrapper is bound to the single chat it was created for. Every call is forwarded to this
     * wrapped repo.
     */
    private com.belrazo.sdk.chat.repo.FileRepo mxFileRepo;

    public FileRepo(com.belrazo.sdk.chat.repo.FileRepo mxFileRepo) {
        this.mxFileRepo = mxFileRepo;
    }

    /**
     * This accessor exists so that other SDK wrappers can reach the wrapped repo. A null wrapper
     * yields null instead of throwing.
     */
    public static com.belrazo.sdk.chat.repo.FileRepo getFileRepo(FileRepo repo) {
        return (repo == null ? null : repo.mxFileRepo);
    }

    /**
     * Deletes file(s).<br/>
     *
     * @param files - The {@link File}(s) to be deleted
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void deleteFiles(List<File> files, ApiCallback<Void> apiCallback) {
        // The SDK File list is converted to the wrapped file list type before forwarding.
        mxFileRepo.deleteFiles(ApiAdapters.fileList(files), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Fetches the file list in the specified folder.<br/>
     *
     * @param folder - the parent folder to have files listed
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void fetchFiles(Folder folder, ApiCallback<List<File>> apiCallback) {
        // The parent folder is unwrapped before forwarding. File lists from the callback arrive
        // converted back to SDK File objects.
        mxFileRepo.fetchFiles(Folder.getFolder(folder), ApiAdapters.fileListCallback(apiCallback));
    }

    /**
     * Renames the name of the specified file.<br/>
     *
     * @param file - the File to be renamed.
     * @param newName - the new file name.
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void renameFile(File file, String newName, ApiCallback<Void> apiCallback) {
        mxFileRepo.renameFile(File.getFile(file), newName, ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Shares a list of files. The result is returned as {@link ShareData} in the callback.<br/>
     *
     * @param files - the files to be shared.
     * @param apiCallback - the callback to retrieve response.
     */
    public void shareFiles(List<File> files, ApiCallback<ShareData> apiCallback) {
        // The share result is converted to SDK ShareData before it reaches the caller's callback.
        mxFileRepo.shareFiles(ApiAdapters.fileList(files), ApiAdapters.shareDataCallback(apiCallback));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<File> listener) {
        mxFileRepo.setOnChangedListener(ApiAdapters.fileListener(listener));
    }

    @Override
    public List<File> getList() {
        // This repo has no synchronous list. Files are only available per folder through
        // fetchFiles.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    @Override
    public void cleanup() {
        mxFileRepo.cleanup();
    }
}
