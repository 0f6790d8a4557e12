/*
 * Folder repo that mirrors the file repo. fetchFolders lists the folders under a given folder,
 * delete and rename act on one folder, and shareFolders returns links for several as ShareData.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

public interface FolderRepo extends com.belrazo.sdk.common.BaseRepo<Folder> {

    void fetchFolders(Folder folder, ApiCallback<List<Folder>> apiCallback);

    void deleteFolder(Folder folder, ApiCallback<Void> apiCallback);

    void renameFolder(Folder folder, String newName, ApiCallback<Void> apiCallback);

    void shareFolders(List<Folder> folders, ApiCallback<ShareData> apiCallback);
}
