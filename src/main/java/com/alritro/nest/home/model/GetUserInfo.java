/*
 * Holds a user id that Gson writes under the JSON key userId; the id can only be set, not read.
 */
package com.alritro.nest.home.model;

import com.google.gson.annotations.SerializedName;

public class GetUserInfo {
    @SerializedName("userId")
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
