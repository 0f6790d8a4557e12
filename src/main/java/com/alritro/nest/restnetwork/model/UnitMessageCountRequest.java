/*
 * Request body for the unit message count that holds just the user name, sent under userName.s.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class UnitMessageCountRequest {
    @SerializedName("userName.s")
    private String username;

    public UnitMessageCountRequest(String username) {
        this.username = username;
    }
}
