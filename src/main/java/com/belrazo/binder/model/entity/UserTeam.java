/*
 * Represents a team record read from the property store, with a member lookup that looks
 * synchronous but is built on an asynchronous SDK request. getMembers sends RETRIEVE_LIST for
 * group_users on the team id and fills a local list from the response. It uses a latch so that
 * callers off the main thread block until the answer arrives. Member count, creation time, owner
 * flag and type are read directly from stored properties.
 */
package com.belrazo.binder.model.entity;

import android.os.Looper;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class UserTeam extends EntityBase {
    private static final String TAG = UserTeam.class.getSimpleName();

    public UserTeam() {
    }

    public UserTeam(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Members are added inside the response listener. On the main thread the engine's answer comes
     * before sendRequest returns; another thread (a filter's) gets it on the main thread, so it
     * waits for it. A non-SUCCESS response leaves the list empty.
     */
    public List<TeamMember> getMembers() {
        final List<TeamMember> members = new ArrayList<TeamMember>();
        // Counted down on every response, success or not, so a waiting caller is released once any
        // response arrives.
        final CountDownLatch answered = new CountDownLatch(1);
        final String requestId = UUID.randomUUID().toString();
        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(getTeamId());
        req.addDataItem("property", "group_users");
        Log.i(TAG, "getMembers(), request={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> users = response.getDatas().
                            datasWithKey("group_users");
                    if (users != null) {
                        for (JsonResponseData data : users) {
                            String id = data.stringValueWithKey("id");
                            TeamMember member = new TeamMember();
                            member.setId(id);
                            // Each member's object id is set to the team id, linking the member
                            // back to this team.
                            member.setObjectId(getTeamId());
                            members.add(member);
                        }
                    }
                }
                answered.countDown();
            }
        });
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // An interrupt ends the wait early and restores the interrupt flag, and the method
                // then returns whatever members have been added so far, possibly none.
                answered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return members;
    }

    public int getMemberCount() {
        // Stored as a long and narrowed to int by the cast.
        return (int) super.getPropertyLongValue("members_count");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }
}
