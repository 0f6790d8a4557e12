/*
 * Response for the admin lookup; beyond BaseResponse it carries only the admin's user ID, read
 * from userId.s.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;
import com.alritro.restnetwork.BaseResponse;

/**
 * 获取群组管理员ID
 **/

public class GetGroupAdminResponse extends BaseResponse {
    @SerializedName("userId.s")
    private String userId;

    public String getUserId() {
        return userId;
    }
}
