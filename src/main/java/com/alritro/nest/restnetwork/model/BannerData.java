/*
 * Holds one banner as Gson reads it from JSON: id, image token, type, action and display order.
 * The fields are private and have only getters, so values come from deserialization.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;

/**
 * Banner
 **/

public class BannerData {
    /**
     * Values to compare type against; the type field is a plain String and is not checked against
     * them.
     */
    public final static String TYPE_NONE = "none";
    public final static String TYPE_APP = "app";
    public final static String TYPE_LINK = "link";

    @SerializedName("id.s")
    private String id;

    @SerializedName("imageToken.s")
    private String imageToken;

    @SerializedName("type.s")
    private String type;

    @SerializedName("action.s")
    private String action;

    /**
     * A primitive int, so it stays 0 when the key is absent.
     */
    @SerializedName("order.i")
    private int order;

    public String getId() {
        return id;
    }

    public String getImageToken() {
        return imageToken;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public int getOrder() {
        return order;
    }
}
