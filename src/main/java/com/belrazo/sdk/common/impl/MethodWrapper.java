/*
 * Wraps two asynchronous platform operations behind the SDK's ApiCallback: avatar download and
 * file upload into a chat. Each method starts the underlying request and returns at once. The
 * result later arrives through a listener that logs it and forwards either a value or an error.
 * Raw error codes are converted to SDK codes and messages through ErrorCodeUtils before they reach
 * the caller, and progress notifications are dropped.
 */
package com.belrazo.sdk.common.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MethodWrapper {
    private static final String logTag = MethodWrapper.class.getSimpleName();

    /**
     * fetch remote avatar; the callback receives the file path of the downloaded avatar
     * @param object_id
     * @param rev
     */
    public static void fetchAvatar(@NonNull String object_id, @NonNull String rev, @NonNull final ApiCallback<String> apiCallback) {
        Log.i(logTag, "fetchAvatar() called");
        // A UserObject built from just the id and revision is enough to start the download, and
        // nothing here keeps a reference to it afterwards.
        UserObject user = new UserObject(object_id, rev);
        user.downloadPicture(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                Log.i(logTag, "fetchAvatar() onComplete(): path = {}", path);
                // The callback receives the downloaded file's local path, not the image data.
                apiCallback.onCompleted(path);
            }

            @Override
            public void onProgressUpdate(String s, long l, long l1) {

            }

            @Override
            public void onError(String s, int errorCode, String message) {
                Log.e(logTag, "fetchAvatar(): onError() called with: errorCode = {}, message = {}", errorCode, message);
                // The raw code is replaced by its SDK code before the message lookup, so the
                // message always matches the converted code.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Import file to a specific Chat or Chat Folder.
     *
     * @param chat      : The Chat which the file will be imported to.
     * @param folder    : The Chat Folder which the file will be imported to.
     * @param filePath  : The local file path
     * @param filename  : The file name
     * @param apiCallback : Callback
     */
    public void importFileToChat(Chat chat, Folder folder, String filePath, String filename, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "importFile() called with filePath = {}, to folder = {}, callback = {}.", filePath, folder, apiCallback);
        // Init the binder
        FileImportInteractor fileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor();
        BinderObject binderObject = new BinderObject();
        // The chat must be a ChatImpl and the folder, when given, a FolderImpl; these casts throw
        // ClassCastException for other implementations of the interfaces.
        binderObject.setObjectId(((ChatImpl) chat).getUserBinder().getBinderId());
        // The interactor is bound to the target binder through init before uploadResourceFile,
        // because the upload call itself carries no chat reference.
        fileImportInteractor.init(binderObject);

        // Start to import the file
        BinderFolder m_folder = null;
        // A null folder is allowed and passes a null BinderFolder to the upload.
        if (folder != null) {
            m_folder = ((FolderImpl) folder).getBinderFolder();
        }
        fileImportInteractor.uploadResourceFile(m_folder, filePath, filename, new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                // Success reports null to the caller; the imported file is used only to log its
                // name.
                handleImportedFile((BinderFile) o);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "importFile() onError called with: errorCode = {}, message = {}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }

            public void handleImportedFile(BinderFile file) {
                Log.i(logTag, "importFile() onCompleted with file name = {}", file.getName());
                apiCallback.onCompleted(null);
            }
        });
    }
}
