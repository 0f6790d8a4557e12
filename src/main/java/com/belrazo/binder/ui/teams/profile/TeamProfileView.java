/*
 * Screen-side contract the team-profile presenter drives: full and incremental member-list
 * updates, action-bar refresh, success and error-code hooks for rename, delete and leave, the
 * not-empty guard and delete confirmation, and meeting navigation.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TeamProfileView extends MvpView {

    void updateActionBar(UserTeam team);

    void setListItems(List<TeamMember> items);

    void notifyItemsAdded(List<TeamMember> items);

    void notifyItemsUpdated(List<TeamMember> items);

    void notifyItemsDeleted(List<TeamMember> items);

    void onChangeTeamNameSuccess(UserTeam team);

    void onChangeTeamNameFailed(int errorCode);

    void showTeamNotEmptyError();

    void showDeleteTeamConfirm(UserTeam team);

    void onDeleteTeamSuccess();

    void onDeleteTeamFailed(int errorCode);

    void onLeaveTeamSuccess();

    void onLeaveTeamFailed(int errorCode);

    /**
     * The presenter passes a TeamMember here, so it is accepted as a UserObject.
     */
    void navigateToMeet(UserObject obj);
}
