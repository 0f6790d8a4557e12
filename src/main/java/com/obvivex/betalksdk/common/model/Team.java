/*
 * Parcelable wrapper around a com.belrazo.sdk team. Getters forward to it, writeToParcel hands the
 * parcel to it, and CREATOR rebuilds it through TeamImpl.CREATOR. The parcel layout is therefore
 * entirely that of the wrapped type.
 */
package com.obvivex.betalksdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.common.impl.TeamImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;

import java.util.List;

public class Team implements Parcelable {
    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            // Reading works only on data written by writeToParcel below, because TeamImpl.CREATOR
            // must match the layout the wrapped team wrote.
            return new Team(TeamImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
    private com.belrazo.sdk.common.model.Team moxTeam;

    public Team(com.belrazo.sdk.common.model.Team mxTeam) {
        this.moxTeam = mxTeam;
    }

    public List<User> getMembers() {
        return ApiAdapters.toUsers(this.moxTeam.getMembers());
    }

    public User getOwner() {
        com.belrazo.sdk.common.model.User user = this.moxTeam.getOwner();
        // A null owner stays null rather than becoming a wrapper around null, which would throw on
        // its first getter call.
        return user == null ? null : new User(user);
    }

    public String getTeamId() {
        return this.moxTeam.getTeamId();
    }

    public String getTeamName() {
        return this.moxTeam.getTeamName();
    }

    @Override
    public int describeContents() {
        // Parcel flags and contents both come from the wrapped team, keeping them consistent with
        // CREATOR's TeamImpl read.
        return this.moxTeam.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.moxTeam.writeToParcel(dest, flags);
    }
}
