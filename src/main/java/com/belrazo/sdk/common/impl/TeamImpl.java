/*
 * Presents a UserTeam entity as an SDK Team, reading its id, name, members and owner once in the
 * constructor and caching them in final fields. It is Parcelable, but only the entity's id and
 * object id are written. CREATOR rebuilds a new UserTeam from those two strings and runs the same
 * constructor on it, so all other data is whatever that bare entity yields.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class TeamImpl implements Team {
    public static final Parcelable.Creator<TeamImpl> CREATOR = new Parcelable.Creator<TeamImpl>() {
        @Override
        public TeamImpl createFromParcel(Parcel in) {

            UserTeam userTeam = new UserTeam();
            // Reads must follow writeToParcel's order: id first, then object id.
            userTeam.setId(in.readString());
            userTeam.setObjectId(in.readString());

            return new TeamImpl(userTeam);
        }

        @Override
        public TeamImpl[] newArray(int size) {
            return new TeamImpl[size];
        }
    };
    private final UserTeam userTeam;
    private final String teamId;
    private final String teamName;
    private final List<User> members;
    private final User owner;

    public TeamImpl(UserTeam userTeam) {
        this.userTeam = userTeam;

        this.teamId = userTeam.getTeamId();
        this.teamName = userTeam.getName();
        // Both helpers read the userTeam field, so it has to be assigned before they run.
        this.members = buildMembers();
        this.owner = findOwner();

    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public List<User> getMembers() {
        return members;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    private List<User> buildMembers() {
        List<User> result = new ArrayList<>();
        if (userTeam != null) {
            List<TeamMember> teamMemberList = userTeam.getMembers();
            // Every team member becomes a new UserImpl, in list order.
            for (TeamMember teamMember : teamMemberList) {
                User user = new UserImpl(teamMember);
                result.add(user);
            }
        }
        return result;
    }

    private User findOwner() {
        List<TeamMember> teamMemberList = userTeam.getMembers();
        User owner = null;

        // The first member flagged as owner wins, and the result is null when none is flagged. The
        // owner is a separate UserImpl from that member's entry in the members list.
        for (TeamMember teamMember : teamMemberList) {
            if (teamMember.isOwner()) {
                owner = new UserImpl(teamMember);
                break;
            }
        }

        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.userTeam.getId());
        dest.writeString(this.userTeam.getObjectId());
    }
}
