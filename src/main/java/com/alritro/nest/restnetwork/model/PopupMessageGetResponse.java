/*
 * Parses the messages array, where each element wraps a settings list, and flattens it into one
 * PopupMessage per group.
 */
package com.alritro.nest.restnetwork.model;

import com.google.gson.annotations.SerializedName;
import com.alritro.restnetwork.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class PopupMessageGetResponse extends BaseResponse {
    @SerializedName("messages")
    private List<Settings> settingsList;

    /**
     * Takes the first message of each group and skips groups whose list is null or empty. For
     * example, groups [[p,q],[r],[]] give [p,r]. Returns an empty list, never null, when messages
     * is missing.
     */
    public List<PopupMessage> getMessageList() {
        List<PopupMessage> messages = new ArrayList<>();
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
     * Wrapper for one element of messages; only its settings list is read.
     */
    private class Settings {
        @SerializedName("settings")
        private List<PopupMessage> messageList;
    }
}
