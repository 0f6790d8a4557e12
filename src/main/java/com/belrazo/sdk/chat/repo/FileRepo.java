/*
 * Repo of a chat's files. fetchFiles lists the files of a given folder, while delete, rename and
 * share act on given files. Sharing yields a ShareData of links, and every call reports through a
 * callback.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

public interface FileRepo extends com.belrazo.sdk.common.BaseRepo<File> {

    void fetchFiles(Folder folder, ApiCallback<List<File>> apiCallback);

    void deleteFiles(List<File> files, ApiCallback<Void> apiCallback);

    void renameFile(File file, String newName, ApiCallback<Void> apiCallback);

    void shareFiles(List<File> files, ApiCallback<ShareData> apiCallback);
}
