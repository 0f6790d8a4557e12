/*
 * Declares the calls made on one binder's file tree, each reporting through Interactor.Callback's
 * onCompleted or onError, public links through OnRequestPublicViewUrlCallback, and live changes
 * through the two listener interfaces passed to init. Many operations come as overloads that
 * differ only in how the destination is named: a UserBinder, a binder id, or a string name. init
 * binds the binder that later calls use, and cleanup closes the session.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.List;

/**
 * A binder's files, folders, pages and signature files: following them, and creating, renaming, moving, copying, merging and deleting them.
 */
public interface BinderFileFolderInteractor {
    /**
     * Binds one binder and two listeners; OnBinderFilePageCallback is not taken here.
     */
    void init(BinderObject binder, OnBinderFileFolderCallback fileFolderCallback, OnSignatureFileCallback signatureFileCallback);
    /**
     * Each subscribe call is scoped by a parent folder, except the signature file one, which takes
     * no folder.
     */
    void subscribeSubFolders(BinderFolder parent, Interactor.Callback<List<BinderFolder>> callback);
    void subscribeSubFiles(BinderFolder parent, Interactor.Callback<List<BinderFile>> callback);
    void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> callback);
    void createFolder(String name, BinderFolder parent, Interactor.Callback<BinderFolder> callback);
    void renameFolder(BinderFolder folder, String newName, Interactor.Callback<Void> callback);
    void deleteFolder(BinderFolder folder, boolean recursively, Interactor.Callback<Void> callback);
    /**
     * The three copyFiles forms differ only in the destination: a UserBinder, a binder id string,
     * or a name string; destFolder is passed in each.
     */
    void copyFiles(List<BinderFile> files, UserBinder destBinder, BinderFolder destFolder, Interactor.Callback<Void> callback);
    void copyFilesWithBinderId(List<BinderFile> files, String destBinderId, BinderFolder destFolder, Interactor.Callback<Void> callback);
    void copyFiles(List<BinderFile> files, String newBinderName, BinderFolder destFolder, Interactor.Callback<Void> callback);
    void renameFile(BinderFile file, String newName, Interactor.Callback<Void> callback);
    void deleteFiles(List<BinderFile> files, Interactor.Callback<Void> callback);
    void cancelUploadingFile(BinderFile file, Interactor.Callback<Void> callback);
    /**
     * moveFiles puts destFolder before the binder or name, the reverse of copyFiles, so argument
     * order must be watched when switching between them.
     */
    void moveFiles(List<BinderFile> files, BinderFolder destFolder, UserBinder destBinder, Interactor.Callback<Void> callback);
    void moveFiles(List<BinderFile> files, BinderFolder destFolder, String newBinderName, Interactor.Callback<Void> callback);
    /**
     * Unlike moveFiles, takes a second BinderFile rather than a folder or binder.
     */
    void moveFile(BinderFile srcFile, BinderFile nextFile, Interactor.Callback<Void> callback);
    /**
     * Merges into an existing destFile here, or in the next overload into a file named by a
     * string.
     */
    void mergeFiles(List<BinderFile> files, BinderFile destFile, Interactor.Callback<Void> callback);
    void mergeFiles(List<BinderFile> files, String newFileName, Interactor.Callback<Void> callback);
    /**
     * Four overloads: one folder, folders, one file, or files together with pages; all answer
     * through OnRequestPublicViewUrlCallback instead of Interactor.Callback.
     */
    void requestPublicViewUrl(BinderFolder folder, OnRequestPublicViewUrlCallback callback);
    void requestPublicViewUrl(List<BinderFolder> folders, OnRequestPublicViewUrlCallback callback);
    void requestPublicViewUrl(BinderFile file, OnRequestPublicViewUrlCallback callback);
    void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback callback);
    /**
     * Folders, files and pages go together in one call with the recipient addresses and message.
     */
    void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> emails, String message, Interactor.Callback<Void> callback);
    void deletePages(List<BinderPage> pages, Interactor.Callback<Void> callback);
    /**
     * The three rotate calls take no callback and return void, so they report neither success nor
     * failure; degree is a long.
     */
    void rotateFile(BinderFile file, long degree);
    void rotatePage(BinderPage page, long degree);
    void rotatePages(List<BinderPage> pages, long degree);
    void mergePages(List<BinderPage> pages, String newName, Interactor.Callback<Void> callback);
    /**
     * The two booleans say whether annotations and comments travel with the pages; the overloads
     * add a new file name, or swap the destination for a binder name string.
     */
    void copyPages(List<BinderPage> pages, UserBinder binder, BinderFolder folder, boolean withAnnotations, boolean withComments, Interactor.Callback<Void> callback);
    void copyPages(List<BinderPage> pages, UserBinder binder, BinderFolder folder, boolean withAnnotations, boolean withComments, String newFileName, Interactor.Callback<Void> callback);
    void copyPages(List<BinderPage> pages, String newBinderName, boolean withAnnotations, boolean withComments, String newFileName, Interactor.Callback<Void> callback);
    /**
     * movePages, like moveFiles, takes the folder before the binder, and always takes a new file
     * name.
     */
    void movePages(List<BinderPage> pages, BinderFolder folder, UserBinder binder, boolean withAnnotations, boolean withComments, String newFileName, Interactor.Callback<Void> callback);
    void movePages(List<BinderPage> pages, BinderFolder folder, String newBinderName, boolean withAnnotations, boolean withComments, String newFileName, Interactor.Callback<Void> callback);
    /**
     * Like moveFile, places one page against another page rather than sending it to a folder.
     */
    void movePage(BinderPage page, BinderPage before, Interactor.Callback<Void> callback);
    void cleanup();

    /**
     * Changes come as lists split into created, updated and deleted, for folders, files and pages;
     * order changes carry only the folder for files and nothing for pages.
     */
    interface OnBinderFileFolderCallback {
        void onBinderFoldersCreated(List<BinderFolder> binderFolders);

        void onBinderFoldersUpdated(List<BinderFolder> binderFolders);

        void onBinderFoldersDeleted(List<BinderFolder> binderFolders);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPageOrderUpdated();

        void onBinderFilesCreated(List<BinderFile> binderFiles);

        void onBinderFilesUpdated(List<BinderFile> binderFiles);

        void onBinderFilesDeleted(List<BinderFile> binderFiles);

        void onBinderPagesCreated(List<BinderPage> binderPages);

        void onBinderPagesUpdated(List<BinderPage> binderPages);

        void onBinderPagesDeleted(List<BinderPage> binderPages);
    }

    /**
     * The same created, updated and deleted pattern for signature files only; init takes it as its
     * own argument.
     */
    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> signatureFiles);

        void onSignatureFilesUpdated(List<SignatureFile> signatureFiles);

        void onSignatureFilesDeleted(List<SignatureFile> signatureFiles);
    }

    /**
     * Told of the binder's files and pages as they change (the pager's presenters).
     */
    interface OnBinderFilePageCallback {
        /**
         * Has the file and page methods of OnBinderFileFolderCallback with no folder events, but
         * is not a subtype of it, so one object must implement both to serve as either.
         */
        void onBinderFilesCreated(List<BinderFile> binderFiles);

        void onBinderFilesUpdated(List<BinderFile> binderFiles);

        void onBinderFilesDeleted(List<BinderFile> binderFiles);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPagesCreated(List<BinderPage> binderPages);

        void onBinderPagesUpdated(List<BinderPage> binderPages);

        void onBinderPagesDeleted(List<BinderPage> binderPages);

        void onBinderPageOrderUpdated();
    }
}
