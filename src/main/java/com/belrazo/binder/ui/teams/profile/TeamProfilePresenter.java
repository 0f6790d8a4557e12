package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

/**
 * A team's profile: rename, delete (an empty team), leave, remove a member, hand the ownership on.
 */
public interface TeamProfilePresenter extends MvpPresenter<TeamProfileView, EntityVO> {

    void onViewResume();

    void changeTeamName(String name);

    void deleteTeam();

    void deleteTeamConfirmed();

    void leaveTeam();

    void removeMember(TeamMember member);

    void setAsTeamOwner(TeamMember member);

    void startMeet(TeamMember item);
}
