/*
 * Declares the actions the files screen asks of its presenter: opening and leaving folders,
 * creating, renaming, sharing, deleting, rotating, merging, moving and copying folders, files and
 * pages, declining a signature, adding to-dos, requesting download URLs and cancelling uploads. It
 * extends MvpPresenter with FilesView as the view type and BinderObject as the second type
 * parameter. Only canWrite and the two handleShare methods return a value; all others return void.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {

    boolean canWrite();

    void openFolder(BinderFolder folder);

    void backToParentFolder();

    void shareFolder(BinderFolder folder);

    void shareFile(BinderFile file);

    void sharePages(List<BinderPage> pages);

    void deleteFolder(BinderFolder folder);

    void rotatePages(List<BinderPage> pages);

    void deletePages(List<BinderPage> pages);

    void mergePages(List<BinderPage> pages, String name);

    void setMovedPages(List<BinderPage> pages);

    void setCopiedPages(List<BinderPage> pages);

    void renameFolder(BinderFolder folder, String newName);

    void rotateFile(BinderFile file);

    void renameFile(BinderFile file, String newName);

    void reloadCurrentFolder();

    void rotateFiles(List<BinderFile> files);

    void mergeFiles(List<BinderFile> files, String name);

    void shareFiles(List<BinderFile> files);

    void setMovedFiles(List<BinderFile> files);

    void setCopiedFiles(List<BinderFile> files);

    void deleteFiles(List<BinderFile> files);

    void declineSign(SignatureFile file, String reason);

    /**
     * The BinderTodo result comes back through the given callback rather than as a return value.
     */
    void addTodoItem(String todoItem, Interactor.Callback<BinderTodo> callback);

    void addTodoAttachments(BinderTodo todoItem, List<EntityBase> attachments);

    boolean handleShareResource(String resourceId, String resourceType, String resourceKey);

    /**
     * Takes the error code and message of a failed share and, like handleShareResource, answers
     * with a boolean.
     */
    boolean handleShareResourceFailed(int code, String message);

    void requestDownloadUrl(final String action, final BinderResource resource);

    /**
     * Overload that takes pages and an isAnnotated flag instead of a single resource, with the
     * action passed the same way.
     */
    void requestDownloadUrl(final String action, final List<BinderPage> pages,
                            final boolean isAnnotated);

    void cancelUploadingFile(BinderFile file);

    void createFolder(String name);

}
