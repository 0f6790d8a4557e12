/*
 * Sends team requests to the core and follows the team's member list. Every request is built by
 * request, which stamps a fresh id and the team's id. Each is then sent by send, whose callback on
 * success receives a value fixed before sending rather than anything read from the answer. The
 * member list needs three calls in order: init, then subscribe to build the subscription, then
 * subscribeTeamMembers to start it; unsubscribe ends it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;

/**
 * A team's profile on the core: the team's list "group_users" (object: the team's id) and the
 * team requests (GROUP_*) on that object.
 */
public class TeamProfileInteractorImpl implements TeamProfileInteractor {
    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    private UserTeam team;
    private OnTeamProfileCallback callback;
    private ListSubscription<TeamMember> members;

    @Override
    public void init(UserTeam team, OnTeamProfileCallback callback) {
        this.team = team;
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        // Only builds the subscription on the team's object with no parent item; nothing is
        // followed until subscribeTeamMembers starts it.
        members = new ListSubscription<>(sdk, team.getTeamId(), null, "group_users",
                new ListSubscription.Factory<TeamMember>() {
                    @Override
                    public TeamMember create() {
                        return new TeamMember();
                    }
                });
    }

    @Override
    public void unsubscribe() {
        // Guards the case where subscribe was never called. members is not cleared, so a later
        // subscribeTeamMembers reuses the same subscription.
        if (members != null) {
            members.unsubscribe();
        }
    }

    @Override
    public void subscribeTeamMembers(Interactor.Callback<List<TeamMember>> cb) {
        // Throws if subscribe has not run, since members is still null. The listener calls the
        // init callback without a null check, so that callback must be set while events can
        // arrive.
        members.subscribe(cb, new ListSubscription.Listener<TeamMember>() {
            @Override
            public void onCreated(List<TeamMember> items) {
                callback.onTeamMembersAdded(items);
            }

            @Override
            public void onUpdated(List<TeamMember> items) {
                callback.onTeamMembersUpdated(items);
            }

            @Override
            public void onDeleted(List<TeamMember> items) {
                callback.onTeamMembersRemoved(items);
            }
        });
    }

    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        // A random UUID per request, so concurrent requests get distinct ids.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        return req;
    }

    /**
     * result is captured now. For example, updateTeamName completes with the same UserTeam given
     * to init, whose fields this code leaves as they were.
     */
    private <T> void send(JsonRequest req, Interactor.Callback<T> cb, final T result) {
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<T>() {
            @Override
            public T read(JsonResponseData data) {
                return result;
            }
        }));
    }

    @Override
    public void updateTeamName(String name, Interactor.Callback<UserTeam> cb) {
        JsonRequest req = request("GROUP_UPDATE");
        req.addDataItem("name", name);
        send(req, cb, team);
    }

    @Override
    public void deleteTeam(Interactor.Callback<UserTeam> cb) {
        send(request("GROUP_DELETE"), cb, team);
    }

    @Override
    public void leaveTeam(Interactor.Callback<Void> cb) {
        send(request("GROUP_LEAVE"), cb, null);
    }

    @Override
    public void addMembers(InviteesVO invitees, Interactor.Callback<Void> cb) {
        JsonRequest req = request("GROUP_ADD_MEMBER");
        req.addDataItem("user_ids", invitees.getUserIds());
        req.addDataItem("emails", invitees.getEmails());
        send(req, cb, null);
    }

    @Override
    public void removeMember(TeamMember member, Interactor.Callback<TeamMember> cb) {
        JsonRequest req = request("GROUP_REMOVE_MEMBER");
        req.addDataItem("user_id", member.getUserId());
        // On success the callback gets back the member passed in, not one read from the answer.
        send(req, cb, member);
    }

    @Override
    public void setAsTeamOwner(TeamMember member, Interactor.Callback<TeamMember> cb) {
        JsonRequest req = request("GROUP_SET_OWNER");
        req.addDataItem("user_id", member.getUserId());
        send(req, cb, member);
    }
}
