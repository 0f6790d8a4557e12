/*
 * Wraps an underlying meet participant and exposes its org id, participant id and unique id
 * unchanged. The state is converted into the nested MeetParticipantState enum through ApiAdapters.
 * Parceling works as in Meet: only the wrapped object is written, and CREATOR restores it through
 * MeetParticipantImpl's creator and wraps the result.
 */
package com.obvivex.betalksdk.meet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;

public class MeetParticipant implements Parcelable {

    public enum MeetParticipantState {
        INVITED,
        NO_RESPONSE,
        JOINED,
        LEFT;

        /**
         * Overloads the enum's built-in valueOf(String) by scanning values() for a matching
         * ordinal. For example, 2 yields JOINED, while any value outside 0 to 3, such as -1 or 4,
         * falls through to INVITED instead of throwing. Reordering the constants changes this
         * mapping.
         */
        public static MeetParticipantState valueOf(int ordinal) {
            for (MeetParticipantState value : MeetParticipantState.values()) {
                if (value.ordinal() == ordinal) return value;
            }
            return INVITED; // unknown state, return a default state
        }
    }

    private com.belrazo.sdk.meet.model.MeetParticipant mxMeetParticipant;

    public MeetParticipant(com.belrazo.sdk.meet.model.MeetParticipant mxMeetParticipant) {
        this.mxMeetParticipant = mxMeetParticipant;
    }

    public String getOrgId() {
        return mxMeetParticipant.getOrgId();
    }

    public String getParticipantId() {
        return mxMeetParticipant.getParticipantId();
    }

    public MeetParticipantState getState() {
        // The conversion is done by ApiAdapters on each call, so what the state becomes depends on
        // that adapter, not on valueOf here.
        return ApiAdapters.toParticipantState(mxMeetParticipant.getState());
    }

    public String getUniqueId() {
        return mxMeetParticipant.getUniqueId();
    }

    @Override
    public int describeContents() {
        return mxMeetParticipant.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mxMeetParticipant.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<MeetParticipant> CREATOR = new Parcelable.Creator<MeetParticipant>() {
        @Override
        public MeetParticipant createFromParcel(Parcel source) {
            // The parcel must have been written by the wrapped implementation, because only its
            // creator is used to read it.
            return new MeetParticipant(MeetParticipantImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public MeetParticipant[] newArray(int size) {
            return new MeetParticipant[size];
        }
    };

}
