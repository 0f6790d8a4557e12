/*
 * Response carrying a message count and an app key. The count is read and returned as a String, so
 * it has to be parsed before any arithmetic.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;
import com.alritro.restnetwork.BaseResponse;

public class UnitMessageCountResponse extends BaseResponse {
    @SerializedName("messageCount.s")
    private String count;

    @SerializedName("appkey.s")
    private String appKey;

    public String getCount() {
        return count;
    }

    public String getAppKey() {
        return appKey;
    }
}
