/*
 * A RequestMsg.ReqH subclass that adds two strings, is and ms, which Gson writes under i.s and
 * m.s.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;
import com.alritro.restnetwork.RequestMsg;

public class UnitMessageCountReqH extends RequestMsg.ReqH {
    @SerializedName("i.s")
    private String is;

    @SerializedName("m.s")
    private String ms;

    public UnitMessageCountReqH(String is, String ms) {
        // Passes null to the ReqH constructor; only is and ms are set in this class.
        super(null);
        this.is = is;
        this.ms = ms;
    }
}
