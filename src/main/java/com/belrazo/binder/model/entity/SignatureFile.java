/*
 * Models a signature document within a binder. Plain fields are read as properties of the item.
 * Signees and pages are fetched by sending RETRIEVE_LIST requests through the SDK and wrapping
 * each returned id in a new entity bound to the same object. getCurrentSignee and
 * getOrderedSigneesToSign build on getOrderedSignees, and getPageCount and getFirstPage build on
 * getPages, so each of those calls issues a fresh request. Signing state is changed by a separate
 * request whose outcome is only logged, and parcelling carries just the id and object id.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SignatureFile extends BinderFile implements Parcelable{
    private static final String TAG = SignatureFile.class.getSimpleName();

    /**
     * Reused by getCreator until the creator property changes.
     */
    private BinderMember cachedCreator;

    public int getSignStatus() {
        return super.getPropertyIntValue("status");
    }

    @Override
    public BinderMember getCreator() {
        String creatorId = super.getProperty("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            // Rebuilt only when the creator id differs from the cached one; an empty creator id
            // clears the cache and returns null.
            if (cachedCreator == null || !StringUtils.equals(cachedCreator.getId(), creatorId)) {
                cachedCreator = new BinderMember();
                cachedCreator.setId(creatorId);
                cachedCreator.setObjectId(mObjectId);
            }
        } else {
            cachedCreator = null;
        }
        return cachedCreator;
    }

    @Override
    public String getName() {
        return super.getProperty("name");
    }

    public String getOrderNumber() {
        return super.getProperty("order_number");
    }

    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    @Override
    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public BinderSignee mySignee() {
        // Unlike getCreator, a new BinderSignee is built on every call; returns null when no
        // my_signee id is set.
        String mySigneeId = super.getProperty("my_signee");
        BinderSignee mySignee = null;
        if (!StringUtils.isEmpty(mySigneeId)) {
            mySignee = new BinderSignee();
            mySignee.setId(mySigneeId);
            mySignee.setObjectId(mObjectId);
        }
        return mySignee;
    }

    public BinderSignee getCurrentSignee() {
        // Walks the signees in response order and returns the first one not yet submitted. Returns
        // null when the list is empty or every signee has submitted.
        for (BinderSignee signee : getOrderedSignees()) {
            if (!signee.isSubmitted()) {
                return signee;
            }
        }
        return null;
    }

    public List<BinderSignee> getOrderedSigneesToSign() {
        List<BinderSignee> list = new ArrayList<>();
        for (BinderSignee signee : getOrderedSignees()) {
            // Signees with no elements are left out, so the result can be shorter than
            // getOrderedSignees while keeping its order.
            if (signee.getElements().size() > 0) {
                list.add(signee);
            }
        }
        return list;
    }

    public List<BinderSignee> getOrderedSignees() {
        // Final so the listener can add to it. The returned list holds whatever the listener has
        // added, and it stays empty for a non-success response.
        final List<BinderSignee> signees = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "signee");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> list = response.getDatas().datasWithKey("signee");
                    for (JsonResponseData temp : list) {
                        // Null entries in the response are skipped, so none produces a signee
                        // without an id.
                        if (temp == null) {
                            continue;
                        }
                        String signeeId = temp.stringValueWithKey("id");

                        BinderSignee signee = new BinderSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(mObjectId);
                        signees.add(signee);
                    }
                }
            }
        });
        return signees;
    }

    @Override
    public int getPageCount() {
        // Counts by fetching the whole page list, so each call costs a request.
        return getPages().size();
    }

    @Override
    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        if (pages.size() > 0) {
            return pages.get(0);
        }
        return null;
    }

    @Override
    public boolean isServerFile() {
        return true;
    }

    @Override
    public List<BinderPage> getPages() {
        // Filled only by the listener below, in response order. A failed request gives an empty
        // list, which makes getPageCount 0 and getFirstPage null.
        final List<BinderPage> pages = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "pages");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> list = response.getDatas().datasWithKey("pages");
                    for (JsonResponseData temp : list) {
                        if (temp == null) {
                            continue;
                        }
                        String pageId = temp.stringValueWithKey("id");

                        BinderPage page = new BinderPage();
                        page.setId(pageId);
                        page.setObjectId(mObjectId);
                        pages.add(page);
                    }
                }
            }
        });
        return pages;
    }

    public boolean isSigning() {
        return super.getPropertyBoolValue("is_signing");
    }

    public void setSignStatus(boolean isSigning) {
        // The caller gets no result: success, or the error code and description, are only written
        // to the log.
        JsonRequest req = new JsonRequest("SIGNATURE_SET_SIGNING");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("is_signing", isSigning);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.i(TAG, "setSignStatus: completed");
                } else {
                    Log.e(TAG, "setSignStatus: errorCode={}, errorMsg={}", response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    public BinderResource getConvertedPdf() {
        String pdfId = getProperty("converted_pdf_resource");
        // Only a null id yields null; any other value is wrapped in a resource on the same object.
        if (pdfId != null) {
            BinderResource resource = new BinderResource();
            resource.setId(pdfId);
            resource.setObjectId(mObjectId);
            return resource;
        }
        return null;
    }

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<SignatureFile> CREATOR =
            new Parcelable.Creator<SignatureFile>() {
                @Override
                public SignatureFile createFromParcel(Parcel in) {
                    String id = in.readString();
                    String objectId = in.readString();

                    SignatureFile f = new SignatureFile();
                    f.setId(id);
                    f.setObjectId(objectId);

                    return f;
                }

                @Override
                public SignatureFile[] newArray(int size) {
                    return new SignatureFile[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only identity is parcelled; the getters read everything else through properties after
        // unparcelling.
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }
}
