/*
 * Request body for banner data that carries only the SSO ticket, which Gson writes under
 * ssoTicket.s.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

public class BannerDataGetRequest {
    @SerializedName("ssoTicket.s")
    private String ssoTicket;

    public BannerDataGetRequest(String ssoTicket) {
        this.ssoTicket = ssoTicket;
    }
}
