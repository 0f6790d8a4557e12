/*
 * Request body for leaving a group, with the SSO ticket and group ID. Setters return this for
 * chaining, and unset fields stay null.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class LeaveGroupRequest {

    @SerializedName("ssoTicket.s")
    private String ssoTicket;

    @SerializedName("groupId.s")
    private String groupId;

    public LeaveGroupRequest setSsoTicket(String ssoTicket) {
        this.ssoTicket = ssoTicket;
        return this;
    }

    public LeaveGroupRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
