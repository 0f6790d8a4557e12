/*
 * Declares what the files screen must do for its presenter: navigate between folders, show the
 * list contents, apply added, updated and deleted folders, files and pages, and report success or
 * failure for download URLs, public view URLs, copy, move and signature deletes.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FilesView extends MvpView {
    void navigateTo(BinderFolder parent);

    void beforeFolderOpened(BinderFolder folder);

    /**
     * Takes the same five arguments, in the same order, as FilesAdapter.setListItems.
     */
    void setListItems(List<BinderFolder> folders, List<BinderFile> files,
                      boolean hasSignFile, boolean hasUnsigned, long lastSignModifiedTime);

    void showFooter(boolean showFooter);

    void cancelButtonPressed();

    void notifyFolderItemsAdded(List<BinderFolder> folders);

    void notifyFilesItemsAdded(List<BinderFile> files);

    void notifyPagesItemsDeleted(List<BinderPage> pages);

    void notifyFolderItemsUpdated(List<BinderFolder> folders);

    void notifyFilesItemsUpdated(List<BinderFile> files);

    void notifyFilesOrderUpdated();

    void notifyFolderItemsDeleted(List<BinderFolder> folders);

    void notifyFilesItemsDeleted(List<BinderFile> files);

    void onRequestDownloadUrlSuccess(String url, String action);

    void onRequestDownloadUrlFailed(int code, String message);

    void showFileWasDeletedError();

    <T> void onFileFolderRequestPublicViewUrlSuccess(T requestId, String sessionKey,
                                                     String recipient, String message);

    <T> void onFileFolderRequestPublicViewUrlFailed(T requestId, int errorCode, String message);

    void onSignatureFilesDeleted(List<SignatureFile> signatureFile);

    /**
     * Copy and move each have a success callback that carries the target UserBinder and a failure
     * callback with no arguments.
     */
    void onFileCopyFailed();
    void onFileCopySuccess(UserBinder targetBinder);

    void onFileMoveSuccess(UserBinder targetBinder);
    void onFileMoveFailed();

    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFloder);

    void addPageButtonClicked();

    void showGenericError();
}
