/*
 * Request body for removing a member from a group, holding the SSO ticket, the group ID and the
 * member's user ID. Setters return this so all three can be chained, and any field left unset
 * stays null.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class RemoveGroupMemberRequest {
    @SerializedName("ssoTicket.s")
    private String ssoTicket;

    @SerializedName("groupId.s")
    private String groupId;

    @SerializedName("userId.s")
    private String userId;

    public RemoveGroupMemberRequest setSsoTicket(String ssoTicket) {
        this.ssoTicket = ssoTicket;
        return this;
    }

    public RemoveGroupMemberRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Sets the user ID of the member to remove.
     */
    public RemoveGroupMemberRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
