/*
 * Declares the team profile operations and the callback that reports changes to the team's
 * members.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * A team's profile: its members (subscribed), its name, invites, removals, ownership, leaving.
 */
public interface TeamProfileInteractor {

    /**
     * In TeamProfileInteractorImpl the three member methods receive the created, updated and
     * deleted batches of the member subscription.
     */
    interface OnTeamProfileCallback {
        void onTeamMembersAdded(List<TeamMember> members);

        void onTeamMembersUpdated(List<TeamMember> members);

        void onTeamMembersRemoved(List<TeamMember> members);

        void onTeamOwnerChanged(TeamMember member);

        void onTeamUpdated();
    }

    /**
     * Must come first: the implementation keeps the team and callback given here, and every
     * request targets that team's id.
     */
    void init(UserTeam team, OnTeamProfileCallback callback);

    /**
     * In the implementation this only builds the member subscription; subscribeTeamMembers must
     * follow before any member event arrives.
     */
    void subscribe();

    void unsubscribe();

    void subscribeTeamMembers(Interactor.Callback<List<TeamMember>> callback);

    void updateTeamName(String name, Interactor.Callback<UserTeam> callback);

    void deleteTeam(Interactor.Callback<UserTeam> callback);

    void leaveTeam(Interactor.Callback<Void> callback);

    void addMembers(InviteesVO invitees, Interactor.Callback<Void> callback);

    void removeMember(TeamMember member, Interactor.Callback<TeamMember> callback);

    void setAsTeamOwner(TeamMember member, Interactor.Callback<TeamMember> callback);
}
