/*
 * Builds one CREATE_FILE request per import for the binder given to init, sends it through the SDK
 * and reports the created file to the caller's callback. Each public method picks a kind and lets
 * request fill the items every kind shares: binder id, optional folder and path, and a name. It
 * then adds its own items and hands the request to send. init must run before any create call,
 * because both request and the answer's reader dereference the binder field.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Each import is one CREATE_FILE request to the core with the file's kind ("type"), its local
 * path and name and, for pictures and videos, their size; the answer names the new file.
 */
public class FileImportInteractorImpl implements FileImportInteractor {
    private static final String TAG = FileImportInteractorImpl.class.getSimpleName();

    /**
     * Taken from SdkFactory once at construction and used for every request this instance sends.
     */
    private final MxBinderSdk sdk;
    /**
     * Set by init and read when each request is built and again when each answer is read, so a
     * later init also changes the object id given to files from answers still pending.
     */
    private BinderObject binder;

    public FileImportInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binder) {
        this.binder = binder;
    }

    /**
     * Fills the items every kind shares under a fresh random request id; folder and path are left
     * out when null, while name is always present.
     */
    private JsonRequest request(String type, BinderFolder folder, String path, String name) {
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("type", type);
        if (folder != null) {
            req.addDataItem("folder", folder.getId());
        }
        if (path != null) {
            req.addDataItem("path", path);
        }
        // The name falls back first to the last path segment, then to the empty string: name null
        // and path "/sdcard/DCIM/pic.jpg" gives "pic.jpg", and name and path both null, as for URL
        // and whiteboard files, gives "".
        req.addDataItem("name", name != null ? name : path != null ? new File(path).getName() : "");
        return req;
    }

    /**
     * On a successful answer the reader builds a BinderFile bound to the binder's object id and
     * the answer's "id"; no other answer field is read here.
     */
    private void send(JsonRequest req, Interactor.Callback<BinderFile> cb) {
        Log.i(TAG, "send(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<BinderFile>() {
            @Override
            public BinderFile read(JsonResponseData data) {
                BinderFile file = new BinderFile();
                file.setObjectId(binder.getObjectId());
                file.setId(data.stringValueWithKey("id"));
                return file;
            }
        }));
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name, Interactor.Callback<BinderFile> cb) {
        send(request("resource", folder, path, name), cb);
    }

    @Override
    public void createImageFile(BinderFolder folder, String path, String name, int width, int height,
                                String thumbnailPath, String originalPath, Interactor.Callback<BinderFile> cb) {
        // Width and height are always sent, even when zero; the thumbnail and original paths only
        // when given.
        JsonRequest req = request("image", folder, path, name);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        if (thumbnailPath != null) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (originalPath != null) {
            req.addDataItem("original_path", originalPath);
        }
        send(req, cb);
    }

    @Override
    public void createUrlFile(BinderFolder folder, String url, String name, Interactor.Callback<BinderFile> cb) {
        // A URL file has no local path, so its name comes only from the name argument.
        JsonRequest req = request("url", folder, null, name);
        req.addDataItem("url", url);
        send(req, cb);
    }

    @Override
    public void createWebFile(BinderFolder folder, String path, String name, int width, int height,
                              String thumbnailPath, Interactor.Callback<BinderFile> cb) {
        JsonRequest req = request("web", folder, path, name);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        if (thumbnailPath != null) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        send(req, cb);
    }

    @Override
    public void createVideoFile(BinderFolder folder, String path, String name, long width, long height,
                                String backgroundPath, String thumbnailPath, long length, Interactor.Callback<BinderFile> cb) {
        // Size and length are always sent; the background and thumbnail paths only when non-null.
        JsonRequest req = request("video", folder, path, name);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("length", length);
        if (backgroundPath != null) {
            req.addDataItem("background_path", backgroundPath);
        }
        if (thumbnailPath != null) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        send(req, cb);
    }

    @Override
    public void createLocationFile(BinderFolder folder, String path, String name, long width, long height,
                                   String thumbnailPath, Map<String, String> tags, Interactor.Callback<BinderFile> cb) {
        // The tags map goes in as a single item, and only when non-null.
        JsonRequest req = request("location", folder, path, name);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        if (thumbnailPath != null) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (tags != null) {
            req.addDataItem("tags", tags);
        }
        send(req, cb);
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String name, Interactor.Callback<BinderFile> cb) {
        // A whiteboard is created from its size alone, with no local path.
        JsonRequest req = request("whiteboard", folder, null, name);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        send(req, cb);
    }

    @Override
    public void createClipFile(BinderFolder folder, String path, String name, long width, long height,
                               String backgroundPath, String thumbnailPath, long length, Interactor.Callback<BinderFile> cb) {
        // A clip is sent exactly as a video, with type "video", so its request, answer and
        // callback follow createVideoFile's path.
        createVideoFile(folder, path, name, width, height, backgroundPath, thumbnailPath, length, cb);
    }
}
