/*
 * Read-only wrapper exposing the maximum duration and the remaining time of an underlying expiry
 * record, which MeetSession hands to its will-expire listener.
 */
package com.obvivex.betalksdk.meet.model;

public class MeetExpiredData {

    private com.belrazo.sdk.meet.model.MeetExpiredData mxMeetExpiredData;

    public MeetExpiredData(com.belrazo.sdk.meet.model.MeetExpiredData mxMeetExpiredData) {
        this.mxMeetExpiredData = mxMeetExpiredData;
    }

    public long getMaxDuration() {
        return mxMeetExpiredData.getMaxDuration();
    }

    public long getRemainTime() {
        return mxMeetExpiredData.getRemainTime();
    }

}
