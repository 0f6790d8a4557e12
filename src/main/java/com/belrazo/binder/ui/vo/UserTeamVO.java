/*
 * Carries a UserTeam between screens as a Parcelable. copyFrom loads an entity and returns this,
 * toUserTeam fills a new UserTeam, and CREATOR reads an instance back from a Parcel with readFrom.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserTeam;

/**
 * A UserTeam handed between screens by its ids.
 */
public class UserTeamVO extends EntityVO {

    /**
     * Android finds this field by the name CREATOR when unparcelling.
     */
    public static final Creator<UserTeamVO> CREATOR = new Creator<UserTeamVO>() {
        @Override
        public UserTeamVO createFromParcel(Parcel in) {
            return readFrom(new UserTeamVO(), in);
        }

        @Override
        public UserTeamVO[] newArray(int size) {
            return new UserTeamVO[size];
        }
    };

    public UserTeamVO copyFrom(UserTeam entity) {
        copyIds(entity);
        return this;
    }

    public UserTeam toUserTeam() {
        return fill(new UserTeam());
    }
}
