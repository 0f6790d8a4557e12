/*
 * Exposes the file operations of a chat's binder to SDK callers by turning binder interactor calls
 * and callbacks into the SDK's ApiCallback and File types. Each of fetchFiles, deleteFiles,
 * renameFile and shareFiles first loads the chat's user binder through the shared
 * binderInteractor. It then re-initialises the single binderFileFolderInteractor on that binder
 * and sends its request. A failure at either stage is logged, mapped to an SDK error code and
 * message through ErrorCodeUtils, and handed to the caller's callback. setOnChangedListener stores
 * a change callback that every later init call passes on, and cleanup releases and nulls both
 * interactors, so it has to be the last call.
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
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The chat must be a ChatImpl, and any File or Folder passed in must be a FileImpl or FolderImpl,
 * because each method casts to these to reach the underlying binder objects; anything else throws
 * ClassCastException.
 */
public class FileRepoImpl implements FileRepo {
    private static final String TAG = FileRepoImpl.class.getSimpleName();

    private final Chat chat;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * Null until setOnChangedListener runs; each init call passes the current value, so operations
     * started before a listener is set register no change callback.
     */
    private BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback;

    public FileRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void fetchFiles(final Folder folder, @NonNull final ApiCallback<List<File>> apiCallback) {
        // folder.getName() is read here, so a null folder throws before any binder load starts.
        Log.i(TAG, "fetchFiles() called with Folder = {}, callback = {}", folder.getName(), apiCallback);
        // The init calls below read the binder from binderInteractor, which is the interactor
        // handed to loadBinder, and not from the binder argument of the callback.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(),
                new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binder) {
                        // The interactor is re-initialised on every call because the same instance
                        // serves all operations. Here it is bound to the binder loaded just above,
                        // with the change callback registered through setOnChangedListener(), if any.
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                        binderFileFolderInteractor.subscribeSubFiles(((FolderImpl) folder).getBinderFolder(), new Interactor.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> response) {
                                Log.i(TAG, "fetchFiles success with file size = {}", response.size());
                                apiCallback.onCompleted(convertToFiles(response));
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "fetchFiles() failed with errorCode={}, message={}"
                                        , errorCode, message);
                                // The code is converted first and the message is then rebuilt from
                                // the converted code, so the interactor's own message only reaches
                                // the log.
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed load ends the call here, and no file request is sent.
                        Log.e(TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
    }

    @Override
    public void deleteFiles(final List<File> files, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "deleteFiles() called with file.size = {}, callback = {}", files.size(), apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(),
                new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binder) {
                        Log.i(TAG, "deleteFiles() and loadBinder() success!");
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                        binderFileFolderInteractor.deleteFiles(convertToBinderFiles(files), new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "deleteFiles() success!");
                                // There is no result on success, so the callback gets null.
                                apiCallback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "deleteFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
    }


    @Override
    public void renameFile(final File file, final String newName, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "renameFile() called with file = {}, newName = {}, callback = {}", file.getName(), newName, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(),
                new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binder) {
                        Log.i(TAG, "renameFile() and loadBinder() success!");
                        String name = newName;
                        BinderFile binderFile = ((FileImpl) file).getBinderFile();
                        // For example, newName "report" with extension "pdf" sends "report.pdf"; a
                        // null or empty extension leaves it as "report", since StringUtils.isEmpty
                        // is true for both.
                        if (!StringUtils.isEmpty(binderFile.getExtension())) {
                            name = name + "." + binderFile.getExtension();
                        }
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                        binderFileFolderInteractor.renameFile(binderFile, name, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                // Logs the base name the caller passed, not the name with the
                                // extension that was sent.
                                Log.i(TAG, "renameFile() success with name = {}", newName);
                                apiCallback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "renameFile() failed with errorCode={}, message={}",
                                        errorCode, message);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "renameFile() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
    }


    @Override
    public void shareFiles(final List<File> files, @NonNull final ApiCallback<ShareData> apiCallback) {
        Log.i(TAG, "shareFiles() called with files size = {}, newName = {}, callback = {}", files.size(), apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(),
                new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binder) {
                        Log.i(TAG, "shareFiles() and loadBinder() success!");
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                        // The second argument is passed as null.
                        binderFileFolderInteractor.requestPublicViewUrl(convertToBinderFiles(files), null, new OnRequestPublicViewUrlCallback() {
                            @Override
                            public void onRequestPublicViewUrlSuccess(String viewUrl, String backgroundURL, String url) {
                                Log.i(TAG, "shareFiles() done with download url = {}", url);
                                apiCallback.onCompleted(new ShareData(backgroundURL, url));
                            }

                            @Override
                            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                                Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}"
                                        , errorCode, message);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                apiCallback.onError(errorCode, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "shareFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMsg);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
    }

    @Override
    public void setOnChangedListener(@NonNull final BaseRepo.OnRepoChangedListener<File> listener) {
        fileFolderCallback =
                new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
                    @Override
                    public void onBinderFoldersCreated(List<BinderFolder> list) {

                    }

                    @Override
                    public void onBinderFoldersUpdated(List<BinderFolder> list) {

                    }

                    @Override
                    public void onBinderFoldersDeleted(List<BinderFolder> list) {

                    }

                    @Override
                    public void onBinderFilesCreated(List<BinderFile> list) {
                        // size() is read before conversion, so these handlers expect a non-null
                        // list even though convertToFiles would accept null.
                        Log.i(TAG, "onBinderFilesCreated() with size = {}", list.size());
                        listener.onCreated(convertToFiles(list));
                    }

                    @Override
                    public void onBinderFilesUpdated(List<BinderFile> list) {
                        Log.i(TAG, "onBinderFilesUpdated() with size = {}", list.size());
                        listener.onUpdated(convertToFiles(list));
                    }

                    @Override
                    public void onBinderFilesDeleted(List<BinderFile> list) {
                        Log.i(TAG, "onBinderFilesDeleted() with size = {}", list.size());
                        listener.onDeleted(convertToFiles(list));
                    }

                    @Override
                    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

                    }

                    @Override
                    public void onBinderPagesCreated(List<BinderPage> list) {

                    }

                    @Override
                    public void onBinderPagesUpdated(List<BinderPage> list) {

                    }

                    @Override
                    public void onBinderPagesDeleted(List<BinderPage> list) {

                    }

                    @Override
                    public void onBinderPageOrderUpdated() {

                    }
                };
        // Binds at once to the inner binder of the user binder, without loading it. Later
        // operations re-init on the loaded binder and pass the same callback, so the listener
        // stays registered.
        binderFileFolderInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(),
                fileFolderCallback, null);
    }

    @Override
    public List<File> getList() {
        // No list is cached here, so callers must get files asynchronously through fetchFiles.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup run more than once without error.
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
     * Keeps the input order and wraps each entry in a new FileImpl; a null list gives an empty
     * list.
     */
    private List<File> convertToFiles(List<BinderFile> files) {
        List<File> fileList = new ArrayList<>();
        if (files != null) {
            for (BinderFile bf : files) {
                File file = new FileImpl(bf);
                fileList.add(file);
            }
        }
        return fileList;
    }

    /**
     * Unwraps each FileImpl to its BinderFile in the same order; a null list gives an empty list,
     * and an element that is not a FileImpl throws ClassCastException.
     */
    private List<BinderFile> convertToBinderFiles(List<File> files) {
        List<BinderFile> fileList = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                fileList.add(((FileImpl) file).getBinderFile());
            }
        }
        return fileList;
    }
}
