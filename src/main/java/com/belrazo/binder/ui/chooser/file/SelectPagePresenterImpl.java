/*
 * Drives a chooser screen that lists the sub-folders and files of one binder folder and forwards
 * the user's pick as a bus event. initialize must run before onViewCreate, because it builds both
 * interactors and stores the object id that onViewCreate loads; a successful binder load then
 * triggers the first listing. Each folder, file and page change notice from the file-folder
 * callback, and each openFolder or back step, goes through loadFoldersAndFiles. That method clears
 * the two shared list references, subscribes for the current folder's contents and hands whatever
 * has been stored to the view. cleanup releases both interactors and resets that state.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The implementation of the {@link SelectPagePresenter MVP Presenter} component.
 */
public class SelectPagePresenterImpl extends MvpPresenterBase<SelectPageView, BinderObject> implements BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectPagePresenter {
    private static final String TAG = SelectPagePresenterImpl.class.getSimpleName();

    /**
     * Kept from initialize; objectId is copied out of it and used as the key for the binder load.
     */
    private BinderObject binderObject;
    private String objectId;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    // The current folder.
    private BinderFolder currentFolder = null;
    /**
     * Hold the latest folder and file lists written by the subscription callbacks and read by
     * loadFoldersAndFiles; both are reset to null before each reload and on cleanup.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    /**
     * The factory method to create a {@link BinderFileFolderInteractor Interactor} instance. Overriding this method allows
     * inject a custom implementation of the {@link BinderFileFolderInteractor Interactor} API.
     *
     * @return The interactor instance.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * Sets binder object and creates the interactors.
     *
     * @param data the binder object.
     */
    @Override
    public void initialize(BinderObject data) {
        this.binderObject = data;
        // The presenter registers itself as the callback, so its onBinderFiles, onBinderFolders
        // and onBinderPages methods below receive change notices from this interactor.
        fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(binderObject, this, null);
        binderInteractor = new BinderInteractorImpl();
        objectId = data.getObjectId();
    }

    /**
     * Release all
     */
    @Override
    public void cleanup() {
        // Interactors are nulled after release so a repeated cleanup skips them; anything that
        // needs them afterwards needs a new initialize first.
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        objectId = null;
        folders.set(null);
        files.set(null);
    }

    @Override
    public void onViewCreate(SelectPageView view) {
        super.onViewCreate(view);

        // Only onBinderLoadSuccess acts, by performing the first listing; failures, updates and
        // member events are ignored here, so after a failed load no listing is requested.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean update) {
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

            }
        });
        // binderInteractor and objectId exist only after initialize, so initialize must precede
        // onViewCreate.
        binderInteractor.load(objectId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The folder becomes currentFolder and every later reload, including change notices, lists
        // that folder; a null folder is passed unchanged to the subscribe calls.
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    @Override
    public boolean onBack() {
        // Moves up one level only when both the current folder and its parent are known; it
        // returns true in every case, so the back press counts as handled even at the top.
        if (null != currentFolder && null != currentFolder.getParent()) {
            openFolder(currentFolder.getParent());
        }

        return true;
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle data) {
        // data must be non-null; a missing action_id reads as 0, the Bundle default, and the whole
        // Bundle rides along as the event tag for subscribers.
        ActionEvent event = new ActionEvent(files, data.getInt("action_id"));
        event.setTag(data);
        BusProvider.getInstance().post(event);
    }

    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        // The view may be detached, so each view call is guarded.
        if (null != mView) {
            mView.showProgress();
        }

        // Cleared first so lists from a previously shown folder are not handed to the view if a
        // callback has not written yet.
        folders.set(null);
        files.set(null);
        // load all the folders and files for recyclerview.
        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> response) {
                setFolders(response);
            }

            public void setFolders(List<BinderFolder> response) {
                folders.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are only logged; the folder reference keeps null.
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
                setFiles(response);
            }

            public void setFiles(List<BinderFile> response) {
                files.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

        // Progress is hidden and the lists are pushed in the same call; the view gets whatever the
        // two callbacks stored by now, and null for any not yet delivered.
        if (null != mView) {
            mView.hideProgress();
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * Each change notice, whichever items it names, reloads the whole current folder; the argument
     * lists are not used.
     */
    public void onBinderFilesCreated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    public void onBinderFilesUpdated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    public void onBinderFilesDeleted(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    public void onBinderFileOrderUpdated(BinderFolder folder) {
        loadFoldersAndFiles();
    }

    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    public void onBinderPagesCreated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    public void onBinderPagesUpdated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    public void onBinderPagesDeleted(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }

}
