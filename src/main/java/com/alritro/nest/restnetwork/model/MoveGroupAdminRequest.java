/*
 * Request body for moving a group's admin role, holding the SSO ticket, the group ID and a user
 * ID. Each setter returns this so the three can be chained, and any field left unset stays null.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class MoveGroupAdminRequest {

    @SerializedName("ssoTicket.s")
    private String ssoTicket;

    @SerializedName("groupId.s")
    private String groupId;

    @SerializedName("userId.s")
    private String userId;

    public MoveGroupAdminRequest setSsoTicket(String ssoTicket) {
        this.ssoTicket = ssoTicket;
        return this;
    }

    public MoveGroupAdminRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Sets the user ID sent with the admin transfer.
     */
    public MoveGroupAdminRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
