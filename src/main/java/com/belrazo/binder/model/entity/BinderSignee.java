/*
 * Reads a signee record of a signature file: actor, submission flags and counts, timestamps and
 * decline message come from base-class property lookups. getActor and getSignFile turn stored ids
 * into UserObject and SignatureFile handles bound to the same object id. getElements and
 * getSubmittedElements send RETRIEVE_LIST requests whose responses add one BinderSignatureElement
 * per returned id. getStatus combines the sign file, its ordered signees, this signee's submission
 * state and the file's current signee into one of six status codes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * BinderSignee entity
 */
public class BinderSignee extends EntityBase {

    /**
     * Cached actor handle that getActor replaces when the actor id changes and clears when the id
     * is empty.
     */
    public UserObject mActor;

    public UserObject getActor() {
        String id = super.getProperty("actor");
        if (!StringUtils.isEmpty(id)) {
            if (mActor == null || !StringUtils.equals(mActor.getId(), id)) {
                mActor = new UserObject(mObjectId, id);
            }
        } else {
            mActor = null;
        }
        return mActor;
    }

    public boolean isSubmitted() {
        return super.getPropertyBoolValue("is_submitted");
    }

    public boolean isCompleted() {
        // Being submitted with zero submitted elements does not count as completed; for example,
        // is_submitted true with submitted_elements_count 0 gives false.
        return isSubmitted() && getSubmittedElementCount() > 0;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public int getElementCount() {
        return super.getPropertyIntValue("elements_count");
    }

    public int getSubmittedElementCount() {
        return super.getPropertyIntValue("submitted_elements_count");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getDeclineReason() {
        return getProperty("msg");
    }

    public List<BinderSignatureElement> getElements() {
        // Entries are appended from the response callback, so the returned list holds elements
        // only once that callback has run. A non-success response or a missing elements key leaves
        // it empty.
        final List<BinderSignatureElement> elements = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "elements");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    //Parse data
                    List<JsonResponseData> dataElements = response.getDatas().datasWithKey("elements");
                    if(dataElements != null) {
                        for (JsonResponseData data : dataElements) {
                            String id = data.stringValueWithKey("id");

                            BinderSignatureElement element = new BinderSignatureElement();
                            element.setId(id);
                            element.setObjectId(mObjectId);
                            elements.add(element);
                        }
                    }
                }
            }
        });
        return elements;
    }

    public List<BinderSignatureElement> getSubmittedElements() {
        // Same request and parsing as getElements, but for the submitted_elements property and
        // response key.
        final List<BinderSignatureElement> elements = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "submitted_elements");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    //Parse data
                    List<JsonResponseData> dataElements = response.getDatas().datasWithKey("submitted_elements");
                    if (dataElements != null) {
                        for (JsonResponseData data : dataElements) {
                            String id = data.stringValueWithKey("id");

                            BinderSignatureElement element = new BinderSignatureElement();
                            element.setId(id);
                            element.setObjectId(mObjectId);
                            elements.add(element);
                        }
                    }
                }
            }
        });
        return elements;
    }

    public SignatureFile getSignFile() {
        // Unlike getActor, this builds a new SignatureFile on every call; an empty
        // current_signature id yields null.
        SignatureFile file;
        String signFileId = getProperty("current_signature");
        if (!TextUtils.isEmpty(signFileId)) {
            file = new SignatureFile();
            file.setId(signFileId);
            file.setObjectId(mObjectId);
        } else {
            file = null;
        }
        return file;
    }

    private static final int STATUS_NONE = 0;
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_TOSIGN = 2;
    private static final int STATUS_INVALID = 3;
    private static final int STATUS_REVIEW = 4;
    private static final int STATUS_DECLINE = 5;

    /**
     * Get the signee task status.
     *
     * @return one of the following constants;
     * <ul>
     * <li>STATUS_NONE: if the signee is not one of the signees of the current SignatureFile.</li>
     * <li>STATUS_WAITING: if it is waiting to be signed.</li>
     * <li>STATUS_TOSIGN: if it is the current signee to sign</li>
     * <li>STATUS_INVALID: if it was submitted without any submitted element</li>
     * <li>STATUS_REVIEW: if it was submitted with submitted elements.</li>
     * <li>STATUS_DECLINE: if it has been declined.</li>
     * </ul>
     */
    public int getStatus() {
        // Stays STATUS_NONE when there is no current signature or when this signee is not among
        // its ordered signees.
        int status = STATUS_NONE;

        SignatureFile file = getSignFile();
        if (file == null) {
            return status;
        }
        List<BinderSignee> orderedSignees = file.getOrderedSigneesToSign();
        // contains relies on the inherited equals, which matches signees by class, item id and
        // object id.
        if (orderedSignees.contains(this)) { //if the current signee is a valid one
            if (isSubmitted()) {
                // Submission is checked before the decline status, so a submitted signee reports
                // INVALID or REVIEW even on a declined file; for example, a submitted count of 3
                // gives STATUS_REVIEW.
                status = getSubmittedElementCount() == 0 ? STATUS_INVALID : STATUS_REVIEW;
            } else {
                // 40 is the declined sign status of the signature file
                if (file.getSignStatus() == 40) {
                    status = STATUS_DECLINE;
                } else {
                    BinderSignee currentSignee = file.getCurrentSignee();
                    // Only the file's current signee gets STATUS_TOSIGN; every other listed,
                    // unsubmitted signee on a non-declined file is STATUS_WAITING.
                    status = currentSignee.equals(this) ? STATUS_TOSIGN : STATUS_WAITING;
                }
            }
        }

        return status;
    }
}
