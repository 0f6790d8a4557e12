package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Folder;
import com.obvivex.betalksdk.chat.model.ShareData;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;

import java.util.List;

/**
 * This class defines API for accessing / maintaining Folders within a Chat.
 *
 */
public class FolderRepo implements BaseRepo<Folder> {

    /**
     * This wrapper is bound to the chat it was created for. Folder objects are unwrapped before
     * every forwarded call.
     */
    private com.belrazo.sdk.chat.repo.FolderRepo mxFolderRepo;

    public FolderRepo(com.belrazo.sdk.chat.repo.FolderRepo mxFolderRepo) {
        this.mxFolderRepo = mxFolderRepo;
    }

    /**
     * Deletes the specified folder.<br/>
     *
     * @param folder - the Folder to be deleted
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void deleteFolder(Folder folder, ApiCallback<Void> apiCallback) {
        // Only the unwrapped folder is passed on; this method does no checking of its own.
        mxFolderRepo.deleteFolder(Folder.getFolder(folder), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Fetches the folder list in the specified folder.<br/>
     *
     * @param folder - the parent folder to have folders listed
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void fetchFolders(Folder folder, ApiCallback<List<Folder>> apiCallback) {
        // The parent folder is unwrapped before forwarding. The resulting list is converted back
        // to SDK Folder objects.
        mxFolderRepo.fetchFolders(Folder.getFolder(folder), ApiAdapters.folderListCallback(apiCallback));
    }

    /**
     * Renames the name of the specified folder.<br/>
     *
     * @param folder - the Folder to be renamed.
     * @param newName - the new folder name.
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void renameFolder(Folder folder, String newName, ApiCallback<Void> apiCallback) {
        mxFolderRepo.renameFolder(Folder.getFolder(folder), newName, ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Shares a list of folders. The result is returned as {@link ShareData} in the callback.<br/>
     * @param folders - A list of folders to be shared
     * @param apiCallback - the callback to retrieve response.
     */
    public void shareFolders(List<Folder >folders, ApiCallback<ShareData> apiCallback) {
        // The SDK Folder list is converted to the wrapped type, and the share result is converted
        // to SDK ShareData.
        mxFolderRepo.shareFolders(ApiAdapters.folderList(folders), ApiAdapters.shareDataCallback(apiCallback));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Folder> listener) {
        mxFolderRepo.setOnChangedListener(ApiAdapters.folderListener(listener));
    }

    @Override
    public List<Folder> getList() {
        // This repo has no synchronous list. Folders are only available per parent through
        // fetchFolders.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void cleanup() {
        mxFolderRepo.cleanup();
    }
}
