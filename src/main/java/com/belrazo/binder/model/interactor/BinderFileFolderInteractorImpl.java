/*
 * Sends binder file, folder, page and signature operations to the binder SDK as JSON requests and
 * reports the results through asynchronous callbacks. init must run first, because nearly every
 * method reads the object id of the stored binder. The folders, files and signatures subscriptions
 * each register a listener under a fresh request id and keep that id so that a later subscribe or
 * cleanup can unregister it. Each listener sends its onExecute reply to a full-list handler and
 * its onResponse replies to a change-set handler. The files and signature subscriptions cache by
 * id the objects they hand out, so later pushes report those same instances. Every other operation
 * is a one-shot request: a SUCCESS code goes to onCompleted and any other code goes to onError.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps state between calls on one instance: the binder set by init, the folder last passed to
 * subscribeSubFiles, one request id for each live subscription, the two push callbacks and two id
 * caches. Because of this, what one subscription leaves behind carries into later calls on the
 * same object.
 */
public class BinderFileFolderInteractorImpl
        implements BinderFileFolderInteractor {
    private static final String TAG = BinderFileFolderInteractorImpl.class.getSimpleName();

    /**
     * Obtained from SdkFactory when the instance is created. Every request and every listener
     * registration in this class goes through this one SDK object.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set by init. It supplies the object id for nearly every request and for every folder, file,
     * signature and page object built from a response.
     */
    private BinderObject binder;
    /**
     * The folder last passed to subscribeSubFiles. Null is a valid value here, and the file cache
     * check and deleteFolder handle it like any other value.
     */
    private BinderFolder currentFolder;
    /**
     * Request id of the live folders subscription, or null when none is registered.
     * unsubscribeFolders unregisters the listener under this id and then sets the field back to
     * null.
     */
    private String foldersRequestId;
    /**
     * Request id of the live files subscription. Each subscribeSubFiles call unregisters the old
     * id before it stores a new one.
     */
    private String filesRequestId;
    /**
     * Request id of the live signatures subscription, handled the same way by
     * unsubscribeSignatureFiles.
     */
    private String signaturesRequestId;
    /**
     * Receives folder, file and page change sets pushed through the subscriptions. cleanup sets it
     * to null; pushes that still arrive afterwards are parsed but not dispatched.
     */
    private OnBinderFileFolderCallback fileFolderCallback;
    /**
     * Receives the signature change sets built by handleSignatureFilesUpdate.
     */
    private OnSignatureFileCallback signatureFileCallback;
    /**
     * Cache of files for the files subscription, keyed by id. handleFilesResponse and ADD pushes
     * fill it, and every other push operation reads it. UPDATE, DELETE and PAGE_* entries whose id
     * is missing here are dropped. A DELETE does not remove its entry; only subscribeSubFiles
     * clears the map, and only when the folder changes.
     */
    private Map<String, BinderFile> filesById = new HashMap<>();
    /**
     * Cache of signatures keyed by id. It is cleared at the start of each subscribeSignatureFiles
     * call, filled by the initial list and by ADD pushes, and read to resolve pushes.
     */
    private Map<String, SignatureFile> signatureFilesById = new HashMap<>();

    @Override
    public void init(BinderObject binder, OnBinderFileFolderCallback fileFolderCallback,
                     OnSignatureFileCallback signatureFileCallback) {
        // Must run before any other method. Most methods dereference this.binder without a null
        // check, so calling them earlier throws a NullPointerException.
        this.binder = binder;
        this.fileFolderCallback = fileFolderCallback;
        this.signatureFileCallback = signatureFileCallback;
    }

    @Override
    public void subscribeSubFolders(BinderFolder parent, Interactor.Callback<List<BinderFolder>> callback) {
        // Unsubscribe previous folders.
        unsubscribeFolders();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        foldersRequestId = UUID.randomUUID().toString();
        // The request id is generated and the listener registered before the request is sent. A
        // reply that arrives as soon as sendLongRequest runs therefore already finds its listener
        // under foldersRequestId.
        binderSdk.registerSubscribeListener(foldersRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Only the full-list reply reaches the caller's callback. Change sets go to
                // fileFolderCallback from init, so a caller who wants later changes must have
                // passed that callback to init.
                handleFoldersResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleFoldersUpdate(response);
            }
        });

        req.setRequestId(foldersRequestId);
        // A null parent sends no item id at all. subscribeSubFiles and createFolder follow the
        // same rule for their parent.
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.setObjectId(this.binder.getObjectId());
        // Subscriptions go through sendLongRequest with setSubscribe(true). The one-shot
        // operations below use sendRequest with a listener for each request.
        req.setSubscribe(true);
        req.addDataItem("property", "folders");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeSubFiles(BinderFolder parent, Interactor.Callback<List<BinderFile>> callback) {
        // The cache is kept only when parent is the same instance as currentFolder, or when both
        // are null. Any other object clears it, even one that is equal by equals, because the
        // first test compares references. Example: subscribing with folder A and then with A again
        // keeps filesById, but subscribing with a new BinderFolder that carries A's id clears it.
        if (parent != this.currentFolder || (parent != null && !parent.equals(this.currentFolder))) {
            // Clear the previous files before subscribe new files.
            filesById.clear();
        }
        // currentFolder is set before the new subscription starts, because handleFilesUpdate
        // checks ADD entries against it and deleteFolder uses it as the request's item id.
        this.currentFolder = parent;
        // Unsubscribe previous files.
        unsubscribeFiles();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        filesRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(filesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // handleFilesResponse caches every file before the caller's callback runs. Pushes
                // handled afterwards then resolve ids to the instances the caller received.
                handleFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleFilesUpdate(response);
            }
        });
        req.setRequestId(filesRequestId);
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.setObjectId(this.binder.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> callback) {
        // The map is cleared every time, unlike filesById. Each signature subscription starts
        // empty, so ids from an earlier subscription no longer resolve.
        signatureFilesById.clear();
        // Unsubscribe previous files.
        unsubscribeSignatureFiles();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        signaturesRequestId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(signaturesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleSignatureFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleSignatureFilesUpdate(response);
            }
        });
        req.setRequestId(signaturesRequestId);
        // Signatures are requested for the whole binder. No item id is set, so currentFolder has
        // no effect here.
        req.setObjectId(this.binder.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "signatures");
        Log.i(TAG, "subscribeSignatureFiles(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void createFolder(String name, BinderFolder parent, final Interactor.Callback<BinderFolder> callback) {
        // An empty or null name throws before any request is built, so the callback is never
        // called for it. Several other methods here only log bad input and return.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        req.addDataItem("name", name);
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        // Every one-shot operation in this class follows the same shape: a SUCCESS code calls
        // onCompleted, and any other code calls onError with the server's error code and
        // description. A null callback just skips both.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFolder folder = null;
                    JsonResponseData data = response.getDatas();
                    // The new folder is built only from folder_id and this binder's object id; no
                    // name or parent is set on it. When the response has no data block,
                    // onCompleted still runs, but with null.
                    if (data != null) {
                        String id = data.stringValueWithKey("folder_id");
                        folder = new BinderFolder();
                        folder.setId(id);
                        folder.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(folder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void renameFolder(BinderFolder folder, String newName, final Interactor.Callback<Void> callback) {
        // Both checks throw synchronously, before any request is sent, so the callback is never
        // called for a null folder or an empty name.
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        req.addDataItem("name", newName);
        // The folder is addressed by its own id as the item id, and the new name goes in as a data
        // item.
        req.setItemId(folder.getId());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteFolder(BinderFolder folder, boolean recursively, final Interactor.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        // When no files subscription has run yet, or the last one ran with a null parent, the
        // request carries no item id. The folder being deleted is always named by folder_id,
        // whatever currentFolder holds.
        if (this.currentFolder != null) {
            req.setItemId(this.currentFolder.getId());
        }
        req.setObjectId(this.binder.getObjectId());
        req.addDataItem("folder_id", folder.getId());
        // The flag is sent exactly as given; this method does not look at what the folder
        // contains.
        req.addDataItem("recursively", recursively);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder destBinder, BinderFolder destFolder,
            Interactor.Callback<Void> callback) {
        // A null destBinder copies within this binder by passing its own object id as the
        // destination. Example: copyFiles(files, null, f, cb) sends to_board_id equal to
        // this.binder.getObjectId().
        if (destBinder != null) {
            copyFilesWithBinderId(files, destBinder.getBinderId(), destFolder, callback);
        } else {
            copyFilesWithBinderId(files, this.binder.getObjectId(), destFolder, callback);
        }
    }

    @Override
    public void copyFilesWithBinderId(@NonNull List<BinderFile> files, @NonNull String destBinderId,
            BinderFolder destFolder, final Interactor.Callback<Void> callback) {
        // An empty file list or an empty destination id is logged and returns without calling the
        // callback. A caller must not wait on the callback in these cases.
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        } else if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }

        // A separate BinderInteractorImpl is loaded for this binder before the request is sent.
        // The response listener releases it after the callback has run, whatever the response
        // code.
        final BinderInteractor interactor = new BinderInteractorImpl();
        interactor.load(this.binder.getObjectId(), null);

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }
        req.addDataItem("to_board_id", destBinderId);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            // Null entries are skipped. If every entry is null, the request is still sent with an
            // empty files list. Example: [null, f1] sends ["f1"].
            if (file != null) {
                fileIds.add(file.getId());
            }
        }
        req.addDataItem("files", fileIds);
        Log.i(TAG, "copyFilesWithBinderId(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
                interactor.cleanup();
            }
        });
    }

    /**
     * Copies to a binder named by to_new_board_name instead of an existing binder id. An empty
     * file list only logs, but an empty name throws, so the two kinds of bad input fail in
     * different ways.
     */
    @Override
    public void copyFiles(List<BinderFile> files, @NonNull String newBinderName,
            BinderFolder destFolder, final Interactor.Callback<Void> callback) {

        if (files == null || files.isEmpty()) {
            Log.w(TAG, "copyFiles(), <files> cannot be empty!");
            return;
        } else if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }
        req.addDataItem("to_new_board_name", newBinderName);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            // Unlike copyFilesWithBinderId, entries are not checked for null here, so each one
            // must be non-null.
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        Log.i(TAG, "copyFiles(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void renameFile(@NonNull BinderFile file, @NonNull String newName, final Interactor.Callback<Void> callback) {
        // A null file is logged and returns without calling the callback, while an empty name
        // throws.
        if (file == null) {
            Log.w(TAG, "renameFile(), < file> cannot be empty!");
            return;
        } else if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }

        JsonRequest req;
        // The runtime type decides the branch. A SignatureFile is renamed with a different command
        // and the data key name instead of new_name, even when it is passed as a plain BinderFile.
        if (file instanceof SignatureFile) {
            req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        } else {
            req = new JsonRequest("FILE_PAGE");
        }
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        // The object id comes from the file itself rather than from this.binder, so a file is
        // addressed to its own binder.
        req.setObjectId(file.getObjectId());
        if (file instanceof SignatureFile) {
            req.addDataItem("name", newName);
        } else {
            req.addDataItem("new_name", newName);
        }
        Log.i(TAG, "renameFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteFiles(@NonNull List<BinderFile> files, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        // When the SDK reports notifications off for this binder, the delete is sent as silent.
        // Otherwise the request keeps its default flag.
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        Log.i(TAG, "deleteFiles(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cancelUploadingFile(@NonNull BinderFile file, final Interactor.Callback<Void> callback) {
        // There is no null check: file is dereferenced for its id and must be non-null. The id is
        // sent as a one-element files list, the same shape deleteFiles uses.
        JsonRequest req = new JsonRequest("CANCEL_UPLOAD_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        List<String> fileIds = new ArrayList<>();
        fileIds.add(file.getId());
        req.addDataItem("files", fileIds);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveFiles(@NonNull List<BinderFile> files, BinderFolder destFolder,
            @NonNull UserBinder destBinder, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }
        // destBinder is annotated non-null, but null is still handled: the files then move within
        // this binder, as in copyFiles.
        if (destBinder != null) {
            req.addDataItem("to_board_id", destBinder.getBinderId());
        } else {
            req.addDataItem("to_board_id", this.binder.getObjectId());
        }

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        Log.i(TAG, "moveFiles(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveFiles(@NonNull List<BinderFile> files, BinderFolder destFolder,
            @NonNull String newBinderName, final Interactor.Callback<Void> callback) {

        // An empty list is checked first. With an empty list and an empty name, the call only logs
        // and returns instead of throwing.
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        } else if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }
        req.addDataItem("to_new_board_name", newBinderName);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        Log.i(TAG, "moveFiles(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveFile(BinderFile srcFile, BinderFile nextFile, final Interactor.Callback<Void> callback) {
        if (srcFile == null) {
            Log.w(TAG, "moveFile(), <srcFile> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        // The file is identified by its id alone. When nextFile is null, only src_file is sent and
        // no before_file item is added.
        req.addDataItem("src_file", srcFile.getId());
        if (nextFile != null) {
            req.addDataItem("before_file", nextFile.getId());
        }
        Log.i(TAG, "moveFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void mergeFiles(List<BinderFile> files, BinderFile destFile, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "mergeFiles(), <files> cannot be empty!");
            return;
        } else if (destFile == null) {
            // A null destFile throws only after the files check passes. An empty list with a null
            // destFile is logged and returns instead.
            throw new IllegalArgumentException("<destFile> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_MERGE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        // The two mergeFiles overloads differ only in this item: this one sends to_file_id with an
        // existing file's id, and the other sends new_file_name.
        req.addDataItem("to_file_id", destFile.getId());

        Log.i(TAG, "mergeFiles(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void mergeFiles(List<BinderFile> files, String newFileName, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "mergeFiles(), <files> cannot be empty!");
            return;
        } else if (StringUtils.isEmpty(newFileName)) {
            // As in the other overload, an empty list is checked before the name and returns
            // quietly, even when the name is empty.
            throw new IllegalArgumentException("<newFileName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_MERGE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        req.addDataItem("new_file_name", newFileName);

        Log.i(TAG, "mergeFiles(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void requestPublicViewUrl(BinderFolder folder, final OnRequestPublicViewUrlCallback callback) {
        if (folder == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }

        // Arrays.asList gives a fixed-size list with one element. The list overload only reads it.
        requestPublicViewUrl(Arrays.asList(folder), callback);
    }

    @Override
    public void requestPublicViewUrl(@NonNull List<BinderFolder> folders, final OnRequestPublicViewUrlCallback callback) {
        // Although folders is annotated non-null, null is checked here: it is logged and returns
        // without calling the callback. An empty list passes, and the request is sent with no
        // folders item.
        if (folders == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (BinderFolder f : folders) {
                folderIds.add(f.getId());
            }
            req.addDataItem("folders", folderIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Response parsing is shared with the files-and-pages overload through
                // handlePublicViewUrlResponse.
                handlePublicViewUrlResponse(response, callback);
            }
        });
    }

    @Override
    public void requestPublicViewUrl(@NonNull BinderFile file, final OnRequestPublicViewUrlCallback callback) {
        // Passing null pages means the request carries no pages item.
        requestPublicViewUrl(Arrays.asList(file), null, callback);
    }

    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, final OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        // Null lists are skipped, but unlike the folders overload an empty list is still sent as
        // an empty array. Elements must be non-null. Example: files = [] and pages = null sends an
        // empty files array and no pages item.
        if (files != null) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pages != null) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handlePublicViewUrlResponse(response, callback);
            }
        });
    }

    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files,
                                   List<BinderPage> pages, List<String> emails,
                                   String message, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        // Folders, files and pages are each added only when non-empty, so this method treats empty
        // and null lists the same.
        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (BinderFolder f : folders) {
                folderIds.add(f.getId());
            }
            req.addDataItem("folders", folderIds);
        }

        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile f : files) {
                fileIds.add(f.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage p : pages) {
                pageIds.add(p.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        // emails is added as given, with no null or empty check, unlike the three lists above.
        req.addDataItem("emails", emails);

        // Null and empty messages both leave the message item out.
        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deletePages(List<BinderPage> pages, final Interactor.Callback<Void> callback) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "deletePages(), <pages> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_DELETE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        // Pages are sent by id only. Entries must be non-null, and every page is sent in one
        // request.
        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        Log.i(TAG, "deletePages(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void rotateFile(@NonNull BinderFile file, long degree) {
        // The pages come from the file's own page list. If that list is null or empty, rotatePages
        // logs its warning and sends nothing.
        if (file == null) {
            Log.w(TAG, "rotateFile(), < file> cannot be null!");
            return;
        }

       rotatePages(file.getPages(), degree);
    }

    @Override
    public void rotatePage(@NonNull BinderPage page, long degree) {

        if (page == null) {
            Log.w(TAG, "rotatePage(), <page> cannot be null!");
            return;
        } else if (!isPageRotatable(page)) {
            Log.w(TAG, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        // The object id comes from the page rather than from this.binder.
        req.setObjectId(page.getObjectId());
        // The degree is sent unchanged; nothing here limits it to a range.
        req.addDataItem("rotate", degree);

        Log.i(TAG, "rotatePage(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                // There is no caller callback here, so a failed rotation is only logged with its
                // error code and description.
                if (code != JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.e(TAG, "rotatePage(), errorCode={}, message={}", response.getErrorCode(),
                            response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void rotatePages(@NonNull List<BinderPage> pages, long degree) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "rotatePages(), <pages> cannot be empty!");
            return;
        }

        // Each page gets its own request through rotatePage, which checks null and rotatability
        // again for every page. One rejected page does not stop the rest. Example: [p1, p2 of type
        // 20, p3] sends two requests.
        for (BinderPage page : pages) {
            rotatePage(page, degree);
        }
    }

    @Override
    public void mergePages(@NonNull List<BinderPage> pages, @NonNull String newName,
            final Interactor.Callback<Void> callback) {
        // Merging is a move into this binder's own UserBinder, with no target folder and neither
        // annotations nor comments copied. movePages returns without calling the callback when
        // newName is empty or getUserBinder() returns null.
        movePages(pages, null, this.binder.getUserBinder(), false, false, newName, callback);
    }

    @Override
    public void copyPages(List<BinderPage> pages, UserBinder binder, BinderFolder folder,
            boolean withAnnotations, boolean withComments, final Interactor.Callback<Void> callback) {
        // A null newFileName means the full overload adds no new_file_name item.
        copyPages(pages, binder, folder, withAnnotations, withComments, null, callback);
    }

    @Override
    public void copyPages(List<BinderPage> pages, UserBinder binder, BinderFolder folder,
            boolean withAnnotations, boolean withComments, String newFileName,
            final Interactor.Callback<Void> callback) {

        // The binder parameter shadows the field and is the destination, while the source object
        // id still comes from this.binder. Null pages or a null binder is logged and returns
        // without calling the callback. An empty pages list is sent as an empty array.
        if (pages == null || binder == null) {
            Log.w(TAG, "copyPages(), <pages> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }

        req.addDataItem("pages", pageIds);
        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        // The destination is named by the UserBinder's binder id, not by an object id.
        req.addDataItem("to_board_id", binder.getBinderId());
        // Both flags are always sent, whether true or false.
        req.addDataItem("copy_annotations", withAnnotations);
        req.addDataItem("copy_comments", withComments);
        if (!StringUtils.isEmpty(newFileName)) {
            req.addDataItem("new_file_name", newFileName);
        }

        Log.i(TAG, "copyPages(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void copyPages(List<BinderPage> pages, String newBinderName, boolean withAnnotations,
            boolean withComments, String newFileName, final Interactor.Callback<Void> callback) {
        // An empty name is rejected the same way as a null one, and nothing is sent or called
        // back.
        if (pages == null || StringUtils.isEmpty(newBinderName)) {
            Log.w(TAG, "copyPages(), <pages> or <newBinderName> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);
        req.addDataItem("to_new_board_name", newBinderName);
        req.addDataItem("copy_annotations", withAnnotations);
        req.addDataItem("copy_comments", withComments);
        if (!StringUtils.isEmpty(newFileName)) {
            req.addDataItem("new_file_name", newFileName);
        }

        Log.i(TAG, "copyPages(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void movePages(List<BinderPage> pages, BinderFolder folder, UserBinder binder,
            boolean withAnnotations, boolean withComments, String newFileName, final Interactor.Callback<Void> callback) {
        // Unlike copyPages, newFileName is required here. If pages, the binder or the name is
        // missing, the call logs and returns without calling the callback.
        if (pages == null || binder == null || StringUtils.isEmpty(newFileName)) {
            Log.w(TAG, "movePages(), <pages>, <binder> or <newFileName> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        // The source is this.binder's object id, and the destination is the binder id of the
        // binder parameter.
        req.addDataItem("to_board_id", binder.getBinderId());
        req.addDataItem("new_file_name", newFileName);
        req.addDataItem("copy_comments", withComments);
        req.addDataItem("copy_annotations", withAnnotations);

        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        Log.i(TAG, "movePages(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void movePages(List<BinderPage> pages, BinderFolder folder, String newBinderName,
                          boolean withAnnotations, boolean withComments, String newFileName,
                          final Interactor.Callback<Void> callback) {
        // pages, newBinderName and newFileName are all required. If any is missing, the call logs
        // and returns with no callback.
        if (pages == null || StringUtils.isEmpty(newBinderName) || StringUtils.isEmpty(newFileName)) {
            Log.w(TAG, "movePages(), <pages>, <newBinderName> or <newFileName> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        req.addDataItem("to_new_board_name", newBinderName);
        req.addDataItem("new_file_name", newFileName);
        req.addDataItem("copy_comments", withComments);
        req.addDataItem("copy_annotations", withAnnotations);

        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        Log.i(TAG, "movePages(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void movePage(BinderPage page, BinderPage before, final Interactor.Callback<Void> callback) {
        if (page == null) {
            Log.w(TAG, "movePage(), <page> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        req.addDataItem("src_page", page.getId());
        // When before is null, only src_page is sent.
        if (before != null) {
            req.addDataItem("before_page", before.getId());
        }

        Log.i(TAG, "movePage(), req={}", page);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Unregisters all three subscriptions and sets their ids to null. Each helper does nothing
        // when its id is already empty, so calling cleanup twice is harmless.
        unsubscribeFolders();
        unsubscribeFiles();
        unsubscribeSignatureFiles();
        fileFolderCallback = null;
    }

    private void unsubscribeFolders() {
        // The listener is unregistered before the id is set to null, because the SDK looks the
        // listener up by that id.
        if (!StringUtils.isEmpty(foldersRequestId)) {
            binderSdk.unregisterSubscribeListener(foldersRequestId);
            foldersRequestId = null;
        }
    }

    private void unsubscribeFiles() {
        if (!StringUtils.isEmpty(filesRequestId)) {
            binderSdk.unregisterSubscribeListener(filesRequestId);
            filesRequestId = null;
        }
    }

    private void unsubscribeSignatureFiles() {
        if (!StringUtils.isEmpty(signaturesRequestId)) {
            binderSdk.unregisterSubscribeListener(signaturesRequestId);
            signaturesRequestId = null;
        }
    }

    /**
     * Builds the initial folder list for the caller's callback; folders are not cached.
     */
    private void handleFoldersResponse(JsonResponse response,
            Interactor.Callback<List<BinderFolder>> callback) {
        // A null response only logs; the callback is never called.
        if (response == null) {
            Log.w(TAG, "handleFoldersResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFolder> folders = new ArrayList<>();
            // The initial list is read as a plain array of ids under data, not as objects. Each id
            // becomes a BinderFolder with only its id and object id set. A missing array gives
            // onCompleted with an empty list, not an error.
            String[] folderIds = response.stringArrayValueWithKey("data");
            if (folderIds != null) {
                for (String id : folderIds) {
                    BinderFolder folder = new BinderFolder();
                    folder.setId(id);
                    folder.setObjectId(binder.getObjectId());
                    folders.add(folder);
                }
            }
            if (callback != null) {
                callback.onCompleted(folders);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Folder pushes are not cached: every entry builds a fresh BinderFolder, so listeners receive
     * new instances on each push.
     */
    private void handleFoldersUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        // A push without a SUCCESS code is dropped with no log and no callback.
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFolder> updatedArray = new ArrayList<>();
            List<BinderFolder> addedArray = new ArrayList<>();
            List<BinderFolder> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("folders");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        BinderFolder folder = new BinderFolder();
                        folder.setId(id);
                        folder.setObjectId(binder.getObjectId());

                        // Operations other than ADD, UPDATE and DELETE are ignored: the folder is
                        // built for them but added to no list.
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            addedArray.add(folder);
                        } else if ("UPDATE".equals(operation)) {
                            updatedArray.add(folder);
                        } else if ("DELETE".equals(operation)) {
                            deletedArray.add(folder);
                        }
                    }
                }
            }

            // Lists are dispatched in the order created, updated, deleted, and empty lists are
            // skipped. A push with no usable entries calls nothing.
            if (fileFolderCallback != null) {
                if (!addedArray.isEmpty()) {
                    fileFolderCallback.onBinderFoldersCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    fileFolderCallback.onBinderFoldersUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    fileFolderCallback.onBinderFoldersDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Builds the initial signature list and fills signatureFilesById so that later pushes resolve
     * to the same objects.
     */
    private void handleSignatureFilesResponse(JsonResponse response,
                                               Interactor.Callback<List<SignatureFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<SignatureFile> files = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                // Unlike folders and files, signatures are read as objects under signatures in the
                // data block, taking the id field of each one.
                List<JsonResponseData> values = data.datasWithKey("signatures");
                if (values != null) {
                    for (JsonResponseData data1 : values) {
                        String id = data1.stringValueWithKey("id");
                        SignatureFile file = new SignatureFile();
                        file.setId(id);
                        file.setObjectId(binder.getObjectId());
                        files.add(file);
                        // A duplicate id leaves the later instance in the map, while both
                        // instances appear in the list given to the callback.
                        signatureFilesById.put(id, file);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleSignatureFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {

            // The lists start as null and are created on first use. Null and empty both mean there
            // is nothing to dispatch for that kind.
            List<SignatureFile> fileUpdatedArray = null;
            List<SignatureFile> fileAddedArray = null;
            List<SignatureFile> fileDeletedArray = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("signatures");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // An ADD reuses the cached instance when the id is already known. A
                            // signature from the initial list is therefore reported as the same
                            // object.
                            SignatureFile file = signatureFilesById.get(id);
                            if (file == null) {
                                file = new SignatureFile();
                                file.setId(id);
                                file.setObjectId(binder.getObjectId());
                                signatureFilesById.put(id, file);
                            }
                            if (fileAddedArray == null) {
                                fileAddedArray = new ArrayList<>();
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            SignatureFile file = signatureFilesById.get(id);
                            // UPDATE and DELETE entries with unknown ids are dropped, and a DELETE
                            // does not remove its entry from the map. Example: a push of [a ADD, b
                            // DELETE], where b was never seen, calls only onSignatureFilesCreated
                            // with [a].
                            if (file != null) {
                                if (fileUpdatedArray == null) {
                                    fileUpdatedArray = new ArrayList<>();
                                }
                                fileUpdatedArray.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            SignatureFile file = signatureFilesById.get(id);
                            if (file != null) {
                                if (fileDeletedArray == null) {
                                    fileDeletedArray = new ArrayList<>();
                                }
                                fileDeletedArray.add(file);
                            }
                        }
                    }
                }
            }

            if (signatureFileCallback != null) {

                if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                    signatureFileCallback.onSignatureFilesCreated(fileAddedArray);
                }
                if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                    signatureFileCallback.onSignatureFilesUpdated(fileUpdatedArray);
                }
                if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                    signatureFileCallback.onSignatureFilesDeleted(fileDeletedArray);
                }
            }
        }
    }

    /**
     * Builds the initial file list and fills filesById before the caller's callback runs.
     */
    private void handleFilesResponse(JsonResponse response,
            Interactor.Callback<List<BinderFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFile> files = new ArrayList<>();
            // As with folders, the initial files arrive as a plain array of ids under data.
            String[] fileIds = response.stringArrayValueWithKey("data");
            if (fileIds != null) {
                for (String id : fileIds) {
                    BinderFile file = new BinderFile();
                    file.setId(id);
                    file.setObjectId(binder.getObjectId());
                    files.add(file);
                    // put replaces any instance already cached under the same id. When
                    // subscribeSubFiles kept the cache for the same folder, entries for ids
                    // missing from the new list stay in the map.
                    filesById.put(id, file);
                }
            }
            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies a pushed change set for the files subscription. Entries are resolved through
     * filesById, so listeners get the same BinderFile instances that handleFilesResponse
     * delivered, changed in place. All lists are built first and dispatched only after the loop,
     * so one push produces at most one call per kind. The order is fixed: file order, page order,
     * files created, updated, deleted, then pages created, updated, deleted.
     */
    private void handleFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {

            List<BinderFile> fileUpdatedArray = null;
            List<BinderFile> fileAddedArray = null;
            List<BinderFile> fileDeletedArray = null;
            List<BinderPage> pageUpdatedArray = null;
            List<BinderPage> pageAddedArray = null;
            List<BinderPage> pageDeletedArray = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("files");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            // A new file is cached only when isInFolder(currentFolder) returns
                            // true for it. Otherwise it is still reported as added, but later
                            // UPDATE, DELETE and PAGE_* pushes for its id find nothing and are
                            // dropped.
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(binder.getObjectId());
                                if (file.isInFolder(currentFolder)) {
                                    filesById.put(id, file);
                                }
                            }

                            if (fileAddedArray == null) {
                                fileAddedArray = new ArrayList<>();
                            }
                            fileAddedArray.add(file);

                        } else if ("UPDATE".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            if (file != null) {
                                if (fileUpdatedArray == null) {
                                    fileUpdatedArray = new ArrayList<>();
                                }
                                fileUpdatedArray.add(file);

                                // Upload events change the cached instance in place before
                                // dispatch, so listeners read the new status and progress from the
                                // object they already hold.
                                JsonResponseData eventData = item.dataWithKey("event");
                                if (eventData != null) {
                                    String event = eventData.stringValueWithKey("name");
                                    if ("FILE_UPLOAD".equals(event)) {
                                        String status = eventData.stringValueWithKey("upload_status");
                                        if ("UPLOADING".equals(status)) {
                                            // The progress is read as a double and narrowed to
                                            // float. DONE forces 100 and ERROR leaves the last
                                            // progress value. Statuses other than UPLOADING, DONE
                                            // and ERROR change nothing, but the file is still
                                            // reported as updated.
                                            float progress =
                                                    (float) eventData.doubleValueWithKey("progress");
                                            file.setConvertStatus(10);
                                            file.setFileUploadProgress(progress);
                                        } else if ("DONE".equals(status)) {
                                            file.setConvertStatus(30);
                                            file.setFileUploadProgress(100.0f);
                                        } else if ("ERROR".equals(status)) {
                                            file.setConvertStatus(40);
                                        }
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            // The cached file is reported as deleted but stays in filesById.
                            if (file != null) {
                                if (fileDeletedArray == null) {
                                    fileDeletedArray = new ArrayList<>();
                                }
                                fileDeletedArray.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // For PAGE_* operations, the entry id names the owning file and
                            // page_id names the page. The file must be cached, but it only serves
                            // as a gate: each page is a fresh BinderPage with this binder's object
                            // id and no link back to the file.
                            BinderFile file = filesById.get(id);
                            if (file != null) {
                                if (pageAddedArray == null) {
                                    pageAddedArray = new ArrayList<>();
                                }

                                String pageId = item.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageAddedArray.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            if (file != null) {
                                if (pageUpdatedArray == null) {
                                    pageUpdatedArray = new ArrayList<>();
                                }

                                String pageId = item.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageUpdatedArray.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            BinderFile file = filesById.get(id);
                            if (file != null) {
                                if (pageDeletedArray == null) {
                                    pageDeletedArray = new ArrayList<>();
                                }

                                String pageId = item.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageDeletedArray.add(page);
                            }
                        }

                        if (item.hasKey("file_thumbnail_changed")) {

                        }

                        if (item.hasKey("page_thumbnail_changed")) {

                        }
                    }
                }
            }

            // When fileFolderCallback is null, before init supplies one or after cleanup, the
            // cache changes above still happen but nothing is dispatched.
            if (fileFolderCallback != null) {

                // The order signals are read from the top-level data block, not from entries.
                // onBinderFileOrderUpdated receives null here, and both signals fire before any
                // created, updated or deleted list.
                if (data != null && data.hasKey("file_order_update")) {
                    fileFolderCallback.onBinderFileOrderUpdated(null);
                }

                if (data != null && data.hasKey("page_order_update")) {
                    fileFolderCallback.onBinderPageOrderUpdated();
                }

                if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                    fileFolderCallback.onBinderFilesCreated(fileAddedArray);
                }
                if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                    fileFolderCallback.onBinderFilesUpdated(fileUpdatedArray);
                }
                if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                    fileFolderCallback.onBinderFilesDeleted(fileDeletedArray);
                }

                if (pageAddedArray != null && !pageAddedArray.isEmpty()) {
                    fileFolderCallback.onBinderPagesCreated(pageAddedArray);
                }
                if (pageUpdatedArray != null && !pageUpdatedArray.isEmpty()) {
                    fileFolderCallback.onBinderPagesUpdated(pageUpdatedArray);
                }
                if (pageDeletedArray != null && !pageDeletedArray.isEmpty()) {
                    fileFolderCallback.onBinderPagesDeleted(pageDeletedArray);
                }
            }
        }
    }

    /**
     * Shared by both requestPublicViewUrl request paths. The response is dereferenced with no null
     * check.
     */
    private void handlePublicViewUrlResponse(JsonResponse response,
                                             final OnRequestPublicViewUrlCallback callback) {
        // A success without a data block still calls onRequestPublicViewUrlSuccess, with all three
        // URLs null.
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            String viewUrl = null;
            String pictureUrl = null;
            String downloadUrl = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {
                // Each URL is read separately, so a missing key makes only that URL null.
                viewUrl = data.stringValueWithKey("url");
                pictureUrl = data.stringValueWithKey("picture_url");
                downloadUrl = data.stringValueWithKey("download_url");
            }

            if (callback != null) {
                callback.onRequestPublicViewUrlSuccess(viewUrl, pictureUrl, downloadUrl);
            }

        } else {
            if (callback != null) {
                callback.onRequestPublicViewUrlFailed(response.getErrorCode(),
                        response.getErrorDescription());
            }
        }
    }

    /**
     * A null page is not rotatable, and neither are pages of types 40, 20 and 60. Every other type
     * is accepted.
     */
    private boolean isPageRotatable(BinderPage page) {
        return page != null && page.getType() != 40 &&
                page.getType() != 20 &&
                page.getType() != 60;
    }
}
