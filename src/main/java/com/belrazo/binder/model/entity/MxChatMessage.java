/*
 * Adapts a chat comment stored in a binder object to the meeting SDK's ChatMessage interface. Text
 * and creation time come from base-class property lookups, while getSender asks the SDK for the
 * comment's roster id with GET_COMMENT_ROSTER.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MxChatMessage extends EntityBase implements ChatMessage {
    /**
     * Set by the getSender response callback: it is replaced only when the roster id changes and
     * cleared on failure. getSender returns whatever value it holds at the moment it returns.
     */
    private Participant sender;

    public MxChatMessage(MxBinderSdk binderSdk, String objectId, String itemId) {
        super(binderSdk, objectId, itemId);
    }

    @Override
    public Participant getSender() {
        JsonRequest request = new JsonRequest("GET_COMMENT_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("comment_id", mId);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.isRequestSuccess()) {
                    String senderId = response.getDatas().stringValueWithKey("roster_id");
                    if(sender == null || !StringUtils.equals(((SessionRoster)sender).getId(), senderId)) {
                        sender = new SessionRoster(mBinderSdk, mObjectId, senderId);
                    }
                } else {
                    sender = null;
                }
            }
        });
        return sender;
    }

    @Override
    public String getMessage() {
        // Returns an empty string rather than null when no SDK is set.
        return mBinderSdk == null ? "" : getProperty("text");
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }
}
