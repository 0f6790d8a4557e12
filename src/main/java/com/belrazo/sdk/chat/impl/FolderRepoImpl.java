/*
 * Gives a chat's binder folder operations (listing sub-folders, deleting, renaming and sharing)
 * through the SDK's callback API. Each operation first loads the chat's user binder with
 * UserBinderUtils.loadBinder. Only when that succeeds does it re-initialise the shared file/folder
 * interactor with the loaded binder and the stored change callback, then send its request. Results
 * are mapped from interactor folders to SDK Folder objects, and interactor error codes are mapped
 * to SDK codes. setOnChangedListener installs the change callback that every later init passes
 * along, and cleanup releases both interactors.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FolderRepoImpl implements FolderRepo {
    private final static String TAG = FolderRepoImpl.class.getSimpleName();

    /**
     * The chat whose user binder every operation targets. It is cast to ChatImpl in each method,
     * so any other Chat implementation fails with ClassCastException.
     */
    private final Chat chat;

    /**
     * Both interactors are made once in the constructor and shared by all operations on this repo.
     */
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * Stays null until setOnChangedListener runs. Each operation passes its current value to init,
     * so listener registration should come before the operations if change events are wanted.
     */
    private BinderFileFolderInteractor.OnBinderFileFolderCallback folderCallback;

    public FolderRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void fetchFolders(final Folder folder, @NonNull final ApiCallback<List<Folder>> apiCallback) {
        Log.i(TAG, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), apiCallback);

        // The request is nested inside the load callback, so it only runs against a binder that
        // has just loaded successfully. A failed load reports straight to apiCallback without
        // touching the folder interactor.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                // The interactor is re-bound on every call to whatever binder binderInteractor now
                // holds. The third init argument is null here and in every other call.
                binderFileFolderInteractor.init(binderInteractor.getBinder(), folderCallback, null);
                // The folder argument must be a FolderImpl, because its wrapped BinderFolder is
                // what the interactor subscribes to.
                binderFileFolderInteractor.subscribeSubFolders(((FolderImpl) folder).getBinderFolder(), new Interactor.Callback<List<BinderFolder>>() {
                    @Override
                    public void onCompleted(List<BinderFolder> response) {
                        Log.i(TAG, "fetchFolders() success with file size = {}", response.size());
                        // Each BinderFolder is wrapped one-for-one in a FolderImpl in response
                        // order, and a null response becomes an empty list.
                        apiCallback.onCompleted(toFolders(response));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
                        // The interactor code is translated to an SDK code first, and the message
                        // is then rebuilt from that translated code. The original message
                        // therefore only reaches the log; every error path in this class follows
                        // the same two steps.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                // Load failures are translated the same way as request failures, so callers cannot
                // tell from the code alone which stage failed.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void deleteFolder(final Folder folder, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "deleteFolders() called with file = {}, callback = {}", folder, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject response) {
                Log.i(TAG, "deleteFolders() and loadBinder() success!");
                binderFileFolderInteractor.init(binderInteractor.getBinder(), folderCallback, null);
                // The true flag is handed straight to the interactor's deleteFolder. Success
                // reports null because the callback type is Void.
                binderFileFolderInteractor.deleteFolder(((FolderImpl) folder).getBinderFolder(), true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteFolders() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteFolders(), errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject response) {
                Log.i(TAG, "renameFolder() and loadBinder() success!");
                // The BinderFolder is unwrapped before init, but the rename is still only sent
                // after the interactor has been re-bound.
                BinderFolder binderFolder = ((FolderImpl) folder).getBinderFolder();
                binderFileFolderInteractor.init(binderInteractor.getBinder(), folderCallback, null);
                binderFileFolderInteractor.renameFolder(binderFolder, newName, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "renameFolder() success with name = {}", newName);
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "renameFolder() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void shareFolders(final List<Folder> folders, @NonNull final ApiCallback<ShareData> apiCallback) {
        // Only the folder count and the callback are logged; folder contents are not.
        Log.i(TAG, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject response) {
                Log.i(TAG, "shareFiles() and loadBinder() success!");
                binderFileFolderInteractor.init(binderInteractor.getBinder(), folderCallback, null);
                // All folders are sent in a single request, so one success yields one ShareData
                // built from the picture and download URLs. The view URL is only received, not
                // kept.
                binderFileFolderInteractor.requestPublicViewUrl(toBinderFolders(folders), new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.i(TAG, "shareFiles() done with download url = {}", downloadUrl);
                        apiCallback.onCompleted(new ShareData(pictureUrl, downloadUrl));
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int code, String message) {
                        Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", code, message);
                        // The failure callback's code is mapped in the same way as the other error
                        // paths.
                        code = ErrorCodeUtils.convertToSDKErrorCode(code);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(code);
                        apiCallback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "shareFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void setOnChangedListener(@NonNull final BaseRepo.OnRepoChangedListener<Folder> listener) {
        // Binds the interactor directly to the chat's inner binder, skipping the loadBinder step
        // the other operations use. The new callback is stored in folderCallback within the same
        // expression, so later operations keep passing it to init. Only folder create, update and
        // delete events reach the listener, each converted with toFolders.
        binderFileFolderInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(), folderCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
            @Override
            public void onBinderFoldersCreated(List<BinderFolder> folders) {
                Log.i(TAG, "onBinderFoldersCreated() with size = {}", folders.size());
                listener.onCreated(toFolders(folders));
            }

            @Override
            public void onBinderFoldersUpdated(List<BinderFolder> folders) {
                Log.i(TAG, "onBinderFoldersUpdated() with size = {}", folders.size());
                listener.onUpdated(toFolders(folders));
            }

            @Override
            public void onBinderFoldersDeleted(List<BinderFolder> folders) {
                Log.i(TAG, "onBinderFoldersDeleted() with size = {}", folders.size());
                listener.onDeleted(toFolders(folders));
            }

            // File, file-order, page and page-order events have empty bodies, so the folder
            // listener never sees them.
            @Override
            public void onBinderFilesCreated(List<BinderFile> files) {

            }

            @Override
            public void onBinderFilesUpdated(List<BinderFile> files) {

            }

            @Override
            public void onBinderFilesDeleted(List<BinderFile> files) {

            }

            @Override
            public void onBinderFileOrderUpdated(BinderFolder folder) {

            }

            @Override
            public void onBinderPagesCreated(List<BinderPage> pages) {

            }

            @Override
            public void onBinderPagesUpdated(List<BinderPage> pages) {

            }

            @Override
            public void onBinderPagesDeleted(List<BinderPage> pages) {

            }

            @Override
            public void onBinderPageOrderUpdated() {

            }
        }, null);
    }

    @Override
    public List<Folder> getList() {
        // Every call throws, so folder lists are only available asynchronously through
        // fetchFolders.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up and then set to null, so calling cleanup a second time
        // does nothing.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

    /**
     * Converts in input order, one FolderImpl per BinderFolder. A null input gives an empty list
     * rather than null.
     */
    private List<Folder> toFolders(List<BinderFolder> folders) {
        List<Folder> folderList = new ArrayList<>();
        if (null != folders) {
            for (BinderFolder bf : folders) {
                Folder folder = new FolderImpl(bf);
                folderList.add(folder);
            }
        }
        return folderList;
    }

    /**
     * Does the reverse of toFolders by unwrapping each FolderImpl's BinderFolder in order. A null
     * input gives an empty list, and an element that is not a FolderImpl throws
     * ClassCastException.
     */
    private List<BinderFolder> toBinderFolders(List<Folder> files) {
        List<BinderFolder> fileList = new ArrayList<>();
        if (null != files) {
            for (Folder folder : files) {
                fileList.add(((FolderImpl) folder).getBinderFolder());
            }
        }
        return fileList;
    }
}
