/*
 * Wraps one binder by its board id. It reads the binder's name, access, counts and sizes, and
 * builds fresh member handles for the member list, the owner and the signed-in user. The
 * user-binder handle is cached and rebuilt when "user_board" changes. Tags come from a
 * RETRIEVE_LIST request on the binder, filled by the response listener.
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
 * A binder (a conversation) itself, by its board id: name, members, rights and sizes.
 */
public class BinderObject extends EntityBase {
    /**
     * Filled lazily by getUserBinder and reused while its id equals "user_board".
     */
    private UserBinder userBinder;

    public BinderObject() {
    }

    public BinderObject(String binderId) {
        // The given binder id goes to the base constructor as this handle's id.
        super(binderId);
    }

    public String getName() {
        return super.getProperty("name");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public boolean canWrite() {
        // access types from 200 up allow writing, as for a UserBinder
        return getAccessType() >= 200;
    }

    public String getEmailAddress() {
        return super.getProperty("email_address");
    }

    public int getMemberCount() {
        // "total_members" is read as a long and narrowed by the cast, as are the other counts.
        return (int) super.getPropertyLongValue("total_members");
    }

    public int getPendingInvitesCount() {
        return (int) super.getPropertyLongValue("total_pending_invites");
    }

    public long getUsedTotalSize() {
        return super.getPropertyLongValue("total_used_size");
    }

    public List<BinderMember> getMembers() {
        List<BinderMember> members = new ArrayList<>();
        // A null id list gives an empty list, and each id becomes a member of this binder, in
        // order.
        List<String> ids = super.getPropertyStringArrayValue("members");
        if (ids != null) {
            for (String id : ids) {
                BinderMember member = new BinderMember();
                member.setObjectId(mObjectId);
                member.setId(id);
                members.add(member);
            }
        }
        return members;
    }

    public BinderMember getOwner() {
        String ownerId = super.getProperty("owner");
        if (StringUtils.isEmpty(ownerId)) {
            return null;
        }
        BinderMember owner = new BinderMember();
        owner.setObjectId(mObjectId);
        owner.setId(ownerId);
        return owner;
    }

    public BinderMember getMyselfInBinder() {
        // "myself" holds the signed-in user's member id in this binder. It is null or empty when
        // the user has none.
        String myId = super.getProperty("myself");
        if (StringUtils.isEmpty(myId)) {
            return null;
        }
        BinderMember me = new BinderMember();
        me.setObjectId(mObjectId);
        me.setId(myId);
        return me;
    }

    /**
     * The signed-in user's entry for this binder in the user's binder list; null when the user has
     * none.
     */
    public UserBinder getUserBinder() {
        String userBinderId = super.getProperty("user_board");
        if (StringUtils.isEmpty(userBinderId)) {
            return null;
        }
        // For example, with "user_board" "ub1", the first call builds a handle with object id set
        // to the signed-in user's id and id "ub1". Later calls return that same handle until
        // "user_board" changes.
        if (userBinder == null || !StringUtils.equals(userBinder.getId(), userBinderId)) {
            userBinder = new UserBinder();
            userBinder.setObjectId(mBinderSdk.getUserId());
            userBinder.setId(userBinderId);
        }
        return userBinder;
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    /**
     * The binder's tags, read once from the list "tags".
     */
    public List<BinderTag> getTags() {
        final List<BinderTag> tags = new ArrayList<>();
        // No item id is set, so the request targets the binder itself.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("property", "tags");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Non-success responses add nothing. Each returned entry's "id" becomes a tag in
                // this binder.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData d : response.getDatas().datasWithKey("tags")) {
                        BinderTag tag = new BinderTag();
                        tag.setObjectId(mObjectId);
                        tag.setId(d.stringValueWithKey("id"));
                        tags.add(tag);
                    }
                }
            }
        });
        // The list holds tags on return only if the SDK has called the listener by then; a new
        // request is sent on each call.
        return tags;
    }
}
