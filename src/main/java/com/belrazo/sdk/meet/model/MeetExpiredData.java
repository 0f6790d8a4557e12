package com.belrazo.sdk.meet.model;

/**
 * Told before a meet reaches the plan's time limit: the limit and the time left, in minutes.
 */
public class MeetExpiredData {
    private final long maxDuration;
    private final long remainTime;

    public MeetExpiredData(long maxDuration, long remainTime) {
        this.maxDuration = maxDuration;
        this.remainTime = remainTime;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getRemainTime() {
        return remainTime;
    }
}
