/*
 * Request body for looking up a group's admin, with the SSO ticket and group ID. Setters chain by
 * returning this, and unset fields stay null.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class GetGroupAdminRequest {
    @SerializedName("ssoTicket.s")
    private String ssoTicket;

    @SerializedName("groupId.s")
    private String groupId;

    public GetGroupAdminRequest setSsoTicket(String ssoTicket) {
        this.ssoTicket = ssoTicket;
        return this;
    }

    public GetGroupAdminRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
