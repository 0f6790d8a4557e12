/*
 * Wraps one call-log record whose fields are read by key from the inherited property store and
 * converted to int, long or String by the base class accessors. The call id and meet id are cached
 * in fields after their first non-empty read, while every other getter reads the store on each
 * call. Equality compares only call ids, whereas isSame compares call type, both client types and
 * the peer user id, so two different records of the same kind of call to the same peer can match.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserCallLog extends EntityBase {

    /**
     * Filled lazily by getCallId and read from the store again on each call while it is still null
     * or empty.
     */
    private String callId;

    private String meetId;

    public String getCallId() {
        if (StringUtils.isEmpty(callId)) {
            callId = super.getProperty("call_id");
        }
        return callId;
    }

    /**
     * True for exactly the five statuses 200, 210, 220, 230 and 240, so a status of 230 gives true
     * and 250 gives false.
     */
    public boolean isCallCompleted() {
        final int status = getCallStatus();
        return status == 200 || status == 210 || status == 220 || status == 230 || status == 240;
    }

    public int getCallType() {
        return super.getPropertyIntValue("type");
    }

    public int getCallStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("start_time");
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("end_time");
    }

    public long getCallCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getCallUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getMeetId() {
        if (StringUtils.isEmpty(meetId)) {
            meetId = super.getProperty("session_key");
        }
        return meetId;
    }

    public int getClientType() {
        return super.getPropertyIntValue("client_type");
    }

    public String getSipCallId() {
        return super.getProperty("sip_call_id");
    }

    public String getPeerUserId() {
        return super.getProperty("peer_user_id");
    }

    public String getPeerFirstName() {
        return super.getProperty("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getProperty("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getProperty("peer_sip_address");
    }

    public int getPeerClientType() {
        return super.getPropertyIntValue("peer_client_type");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserCallLog log = (UserCallLog) o;

        // StringUtils.equals treats two null ids as equal, so two records that both lack a call id
        // compare equal.
        return StringUtils.equals(getCallId(), log.getCallId());
    }

    @Override
    public String toString() {
        return "UserCallLog{" +
                "sequence='" + getSequence() + '\'' +
                ", meetId='" + getMeetId() + '\'' +
                ", callState='" + getCallStatus() + '\'' +
                ", callType='" + getCallType() + '\'' +
                ", clientType='" + getClientType() + '\'' +
                ", peerClientType='" + getPeerClientType() + '\'' +
                ", peerUserId='" + getPeerUserId() + '\'' +
                '}';
    }

    /**
     * Unlike equals, ignores call id, status and times, and a null argument or one of another
     * runtime class gives false.
     */
    public boolean isSame(UserCallLog callLog) {
        if (this == callLog) return true;
        if (callLog == null || getClass() != callLog.getClass()) return false;

        if (getCallType() != callLog.getCallType() ||
                getClientType() != callLog.getClientType() ||
                getPeerClientType() != callLog.getPeerClientType())
            return false;

        return StringUtils.equals(getPeerUserId(), callLog.getPeerUserId());
    }
}
