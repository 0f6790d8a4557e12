/*
 * Wraps one resource item of a binder object and reads its fields by property key through the
 * base-class accessors. getFile builds a BinderFile for the id stored in resource_file and reuses
 * it while that id stays the same. getName prefers that file's name when such a file exists.
 * download starts at most one asynchronous content_path retrieval at a time, keyed by a fresh
 * random request id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Resource entity
 */
public class BinderResource extends EntityBase {

    private BinderFile file;
    /**
     * Non-null while a download request is outstanding. It is cleared once the response reports
     * the request done, which lets download start a new one.
     */
    private String downloadRequestId;

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public String getName() {
        if(getFile() != null) {
            return getFile().getName();
        } else {
            return super.getProperty("name");
        }
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public String getPath() {
        return super.getProperty("content_path");
    }

    public void download(OnDownloadListener listener) {
        // A call made while a request is pending does nothing, so its listener receives no events.
        if(StringUtils.isEmpty(downloadRequestId)) {
            downloadRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("content_path", downloadRequestId, new DownloadAdapter("content_path", listener){
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if(response.isRequestDone()) {
                        downloadRequestId = null;
                    }
                }
            });
        }
    }

    public long getContentLength() {
        return super.getPropertyLongValue("content_length");
    }

    public String getContentType() {
        return super.getProperty("content_type");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isSyncToServer() {
        return super.getPropertyBoolValue("is_sync_to_server");
    }

    public BinderFile getFile() {
        String fileId = super.getProperty("resource_file");
        if(!StringUtils.isEmpty(fileId)) {
            // A new BinderFile is made only when the stored id changes, so repeated calls return
            // the same instance.
            if(file == null || !StringUtils.equals(file.getId(), fileId)) {
                file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(mObjectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    public long getSequence(){
        return super.getPropertyLongValue("sequence");
    }
}
