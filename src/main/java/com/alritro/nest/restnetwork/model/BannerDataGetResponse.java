/*
 * Parses the banners array, where each element wraps a settings list, and flattens it into one
 * BannerData per group.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;
import com.alritro.restnetwork.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class BannerDataGetResponse extends BaseResponse {
    @SerializedName("banners")
    private List<Settings> settingsList;

    /**
     * Keeps only the first entry of each group and skips groups whose list is null or empty. For
     * example, groups [[a,b],[],[c]] give [a,c]. When banners is absent, the result is an empty
     * list, never null.
     */
    public List<BannerData> getMessageList() {
        List<BannerData> messages = new ArrayList<>();
        if (settingsList != null && !settingsList.isEmpty()) {
            for (Settings s : settingsList) {
                if (s.messageList == null || s.messageList.isEmpty()) {
                    continue;
                }
                messages.add(s.messageList.get(0)); // 每组只取第一条
            }
        }
        return messages;
    }

    /**
     * Wrapper for one element of banners; only its settings list is read.
     */
    private class Settings {
        @SerializedName("settings")
        private List<BannerData> messageList;
    }
}
