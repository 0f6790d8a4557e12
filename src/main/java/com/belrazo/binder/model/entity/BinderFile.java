/*
 * Wraps one file of a binder, reading its name, times, creator, folder and original resource, and
 * building each related handle fresh in the same binder. A local convert status (kept while -1 is
 * not replaced) and an upload progress sit beside the core's properties. The file's pages come
 * from a RETRIEVE_LIST request sent through the SDK, with the binder as object and this file as
 * item. That list is filled only by the response listener.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A file of a binder: its name, folder, pages and original resource. While it uploads, the
 * progress and the convert status reported by the core's upload events are kept here.
 */
public class BinderFile extends EntityBase {
    /**
     * -1 means no local status is set, so getConvertStatus falls back to the core's value.
     */
    private int localConvertStatus = -1;
    private float uploadProgress;

    public String getName() {
        return super.getProperty("name");
    }

    public String getExtension() {
        String name = getName();
        // Splits at the last dot. "report.final.pdf" gives "pdf", "README" and a null name give
        // "", "archive." gives "", and ".bashrc" gives "bashrc".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public BinderMember getCreator() {
        String creatorId = super.getProperty("creator");
        if (StringUtils.isEmpty(creatorId)) {
            return null;
        }
        BinderMember creator = new BinderMember();
        creator.setObjectId(mObjectId);
        creator.setId(creatorId);
        return creator;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isServerFile() {
        return super.getPropertyBoolValue("is_server_file");
    }

    /**
     * 10 uploading, 30 done, 40 failed: the upload's own status while one runs here, else the
     * core's.
     */
    public int getConvertStatus() {
        // Any value of zero or more given to setConvertStatus wins, and a negative one restores
        // the core's value.
        return localConvertStatus >= 0 ? localConvertStatus : super.getPropertyIntValue("convert_status");
    }

    public void setConvertStatus(int status) {
        localConvertStatus = status;
    }

    public float getTotalProgress() {
        return uploadProgress;
    }

    public void setFileUploadProgress(float progress) {
        uploadProgress = progress;
    }

    public int getPageCount() {
        // "total_pages" is read as a long and narrowed by the cast.
        return (int) super.getPropertyLongValue("total_pages");
    }

    public BinderFolder getParent() {
        String folderId = super.getProperty("parent_folder");
        if (StringUtils.isEmpty(folderId)) {
            return null;
        }
        BinderFolder folder = new BinderFolder();
        folder.setObjectId(mObjectId);
        folder.setId(folderId);
        return folder;
    }

    public boolean isInFolder(BinderFolder folder) {
        BinderFolder parent = getParent();
        if (folder == null) {
            // A null folder stands for the binder's top level, so it matches only files that have
            // no parent folder.
            return parent == null;
        }
        // Compares folder ids only, not binders. For example, a parent "f1" and a folder with id
        // "f1" give true.
        return parent != null && StringUtils.equals(parent.getId(), folder.getId());
    }

    public BinderResource getOriginalResource() {
        String resId = super.getProperty("original_resource");
        if (StringUtils.isEmpty(resId)) {
            return null;
        }
        BinderResource res = new BinderResource();
        res.setObjectId(mObjectId);
        res.setId(resId);
        return res;
    }

    public List<BinderPage> getPages() {
        final List<BinderPage> pages = new ArrayList<>();
        // Asks for the "pages" list of this file (the item) in its binder (the object).
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A random request id on each call, matching the requestId later handed to the listener.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("property", "pages");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Non-success responses add nothing. Each returned entry's "id" becomes a page in
                // the same binder.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData d : response.getDatas().datasWithKey("pages")) {
                        BinderPage page = new BinderPage();
                        page.setObjectId(mObjectId);
                        page.setId(d.stringValueWithKey("id"));
                        pages.add(page);
                    }
                }
            }
        });
        // The list holds pages on return only if the SDK calls the listener before sendRequest
        // returns; otherwise it may still be empty here.
        return pages;
    }

    public BinderPage getFirstPage() {
        // Sends a full pages request just to take the first entry.
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** The same file as a signature file (its id and binder). */
    public SignatureFile toSignatureFile() {
        SignatureFile file = new SignatureFile();
        file.setObjectId(mObjectId);
        file.setId(mId);
        return file;
    }
}
