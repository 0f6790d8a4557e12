/*
 * Copies a SessionRoster entry into four final fields when constructed, mapping the roster's
 * invite state to a MeetParticipantState. JOINED and NO_RESPONSE keep their meaning, and any other
 * value becomes INVITED. Parceling writes the three strings and the state's ordinal, and CREATOR
 * reads them back in the same order. The roster reference is not parceled, so getSessionRoster
 * returns null on an unparceled participant.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A participant of a running meet, read from its roster entry.
 */
public class MeetParticipantImpl implements MeetParticipant {
    private final String participantId;
    private final String uniqueId;
    private final String orgId;
    private final MeetParticipantState state;
    /** The roster this participant was read from (not parceled). */
    private SessionRoster roster;

    public static final Parcelable.Creator<MeetParticipant> CREATOR = new Parcelable.Creator<MeetParticipant>() {
        @Override
        public MeetParticipant createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three readString calls take
            // participant id, unique id and org id in writeToParcel's order. The int passed to
            // valueOf is the ordinal written there.
            return new MeetParticipantImpl(source.readString(), source.readString(), source.readString(),
                    MeetParticipantState.valueOf(source.readInt()));
        }

        @Override
        public MeetParticipant[] newArray(int size) {
            return new MeetParticipant[size];
        }
    };

    public MeetParticipantImpl(SessionRoster roster) {
        // The roster is assigned after the chained constructor, because this(...) must be the
        // first statement.
        this(roster.getParticipantId(), roster.getUniqueId(), roster.getOrgId(), toState(roster.getInvitedState()));
        this.roster = roster;
    }

    public SessionRoster getSessionRoster() {
        return roster;
    }

    private MeetParticipantImpl(String participantId, String uniqueId, String orgId, MeetParticipantState state) {
        this.participantId = participantId;
        this.uniqueId = uniqueId;
        this.orgId = orgId;
        this.state = state;
    }

    private static MeetParticipantState toState(SessionRoster.InviteState inviteState) {
        if (inviteState == SessionRoster.InviteState.JOINED) {
            return MeetParticipantState.JOINED;
        } else if (inviteState == SessionRoster.InviteState.NO_RESPONSE) {
            return MeetParticipantState.NO_RESPONSE;
        }
        // The fallback covers every other InviteState, including null.
        return MeetParticipantState.INVITED;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    @Override
    public MeetParticipantState getState() {
        return state;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(participantId);
        dest.writeString(uniqueId);
        dest.writeString(orgId);
        // Writing the ordinal ties parceled data to the enum's declaration order, so reordering
        // MeetParticipantState constants changes what a stored value reads back as.
        dest.writeInt(state.ordinal());
    }
}
