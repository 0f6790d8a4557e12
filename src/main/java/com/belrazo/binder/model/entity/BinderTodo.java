package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Todo Entity
 */
public class BinderTodo extends EntityBase {
    private final static String TAG = BinderTodo.class.getSimpleName();
    /**
     * Reused across getCreator calls; its id is overwritten from the creator property on every
     * call.
     */
    private BinderMember creatorMember;

    public String getName() {
        return super.getProperty("name");
    }

    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isCompleted() {
        return super.getPropertyBoolValue("is_completed");
    }

    public boolean isMarked() {
        return super.getPropertyBoolValue("is_marked");
    }

    public String getNote() {
        return super.getProperty("note");
    }

    public int getActivityCount() {
        // Read as a long and narrowed to int, so values outside the int range wrap.
        return (int) super.getPropertyLongValue("activity_count");
    }

    public BinderMember getCreator() {
        // Unlike getAssignee, which returns null for an empty id, this always returns a member,
        // whose id may be null or empty.
        if(creatorMember == null) {
            creatorMember = new BinderMember();
            creatorMember.setObjectId(mObjectId);
        }
        creatorMember.setId(super.getProperty("creator"));
        return creatorMember;
    }

    public BinderMember getAssignee() {
        BinderMember assignee = null;
        String assigneeId = super.getProperty("assignee");
        if(!StringUtils.isEmpty(assigneeId)) {
            assignee = new BinderMember();
            assignee.setId(assigneeId);
            assignee.setObjectId(mObjectId);
        }
        return assignee;
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comment_count");
    }

    public boolean isServerTodo() {
        return super.getPropertyBoolValue("is_server_todo");
    }

    public long getReminderTime() {
        return super.getPropertyLongValue("my_reminder_time");
    }

    public List<BinderReference> getReferences() {
        // Filled from the response callback: each returned id becomes a BinderReference, which is
        // kept only when its getFiles list is non-null and non-empty.
        final List<BinderReference> references = new ArrayList<BinderReference>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "todo_references");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS) {
                    //Parse data
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> values = data.datasWithKey("todo_references");
                        if (values != null) {
                            for (JsonResponseData d : values) {
                                String id = d.stringValueWithKey("id");
                                BinderReference ref = new BinderReference();
                                ref.setId(id);
                                ref.setObjectId(mObjectId);
                                List<EntityBase> files = ref.getFiles();
                                if(files != null && !files.isEmpty()) {
                                    references.add(ref);
                                }
                            }
                        }
                    }
                }
            }
        });
        return references;
    }

    /**
     * Sends UPDATE_TODO with is_favorite. On success the callback receives null; otherwise it
     * receives the response error code and description.
     */
    public void setFlag(boolean flag, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("is_favorite", flag);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same flow as setFlag but with the is_complete field; the callback is a raw
     * Interactor.Callback and may be null.
     */
    public void setComplete(boolean complete, final Interactor.Callback callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("is_complete", complete);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if(code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public long getSequence(){
        return super.getPropertyLongValue("sequence");
    }

    public double getOrderNumber() {
        // Defaults to 0 when the property is empty or not a number; for example, "2.5" yields 2.5,
        // while "abc" is logged and yields 0.
        double orderNumber = 0;

        String orderNumberString = super.getProperty("order_number");
        if (!TextUtils.isEmpty(orderNumberString)) {
            try {
                orderNumber = Double.valueOf(orderNumberString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getOrderNumber(), orderNumber={}", orderNumberString);
            }
        }

        return orderNumber;
    }


    @Override
    public boolean equals(Object o) {
        return super.equals(o) || ((o instanceof BinderTodo) && (getSequence() == ((BinderTodo) o).getSequence()));
    }

    @Override
    public int hashCode() {
        long sequence = getSequence();
        return (int) (sequence ^ (sequence >>> 32));
    }


}
