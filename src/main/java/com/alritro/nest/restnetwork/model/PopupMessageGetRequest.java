/*
 * Request body for popup messages that carries only the SSO ticket, sent under ssoTicket.s.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class PopupMessageGetRequest {
    @SerializedName("ssoTicket.s")
    private String ssoTicket;

    public PopupMessageGetRequest(String ssoTicket) {
        this.ssoTicket = ssoTicket;
    }
}
