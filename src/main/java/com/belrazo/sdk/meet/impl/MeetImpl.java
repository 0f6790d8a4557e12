/*
 * Wraps a UserBinder and answers every Meet query by reading that binder at call time, so results
 * follow the binder's current state rather than a snapshot. Parceling writes only the binder's id
 * and object id. The CREATOR rebuilds a new UserBinder with just those two fields set, so any
 * other value an unparceled meet reports comes from whatever that bare binder returns.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A meet: a meet binder of the user, read through its properties.
 */
public class MeetImpl implements Meet {
    private final UserBinder userBinder;

    public static final Parcelable.Creator<Meet> CREATOR = new Parcelable.Creator<Meet>() {
        @Override
        public Meet createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's order, id first and then object id, or the two
            // strings swap.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(source.readString());
            userBinder.setObjectId(source.readString());
            return new MeetImpl(userBinder);
        }

        @Override
        public Meet[] newArray(int size) {
            return new Meet[size];
        }
    };

    public MeetImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public String getID() {
        // The meet id is the binder's session key, not its id or binder id, and lookups by meet id
        // elsewhere expect this value.
        return userBinder.getSessionKey();
    }

    @Override
    public String getTopic() {
        return userBinder.getName();
    }

    @Override
    public String getAgenda() {
        return userBinder.getAgenda();
    }

    @Override
    public String getMeetUrl() {
        return userBinder.getMeetUrl();
    }

    @Override
    public String getMeetRecordingName() {
        BinderResource res = userBinder.getMeetRecordResource();
        // Null when the binder has no recording resource; the name and URL getters each fetch the
        // resource separately.
        return res == null ? null : res.getName();
    }

    @Override
    public String getMeetRecordingUrl() {
        BinderResource res = userBinder.getMeetRecordResource();
        return res == null ? null : res.getUrl();
    }

    @Override
    public long getStartTime() {
        return userBinder.getMeetStartTime();
    }

    @Override
    public long getScheduleStartTime() {
        return userBinder.getScheduledStartTime();
    }

    @Override
    public long getEndTime() {
        return userBinder.getMeetEndTime();
    }

    @Override
    public long getScheduleEndTime() {
        return userBinder.getScheduledEndTime();
    }

    @Override
    public User getHost() {
        BinderMember owner = userBinder.getOwner();
        // Null when the binder has no owner; otherwise each call builds a new UserImpl around the
        // owner.
        return owner == null ? null : new UserImpl(owner);
    }

    @Override
    public List<User> getMembers() {
        List<User> users = new ArrayList<>();
        // Members come from the inner binder, and a null member list yields an empty list rather
        // than null.
        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
        if (members != null) {
            for (BinderMember member : members) {
                users.add(new UserImpl(member));
            }
        }
        return users;
    }

    @Override
    public boolean isInProgress() {
        // True only between start and end: a meet not yet started, or one started and already
        // ended, returns false.
        return userBinder.isMeetStarted() && !userBinder.isMeetEnded();
    }

    @Override
    public boolean isRecurrentMeet() {
        return userBinder.isRecurringMeet();
    }

    @Override
    public boolean isUCMeet() {
        return userBinder.isUCMeet();
    }

    @Override
    public boolean isAccepted() {
        // Status 10 is an invitation not yet answered (BinderUtil reads it the same way).
        return userBinder.getStatus() != 10;
    }

    @Override
    public MeetDetail getMeetDetail() {
        // Each call builds a new MeetDetail, so its lazily created interactor is not shared, and
        // cleanup must run on the same instance that made the edit.
        return new MeetDetail(userBinder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match CREATOR: id, then object id.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }
}
