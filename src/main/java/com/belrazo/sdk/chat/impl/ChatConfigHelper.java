package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatConfig;

/**
 * Keeps the chat settings that the chat screens read process-wide.
 */
public class ChatConfigHelper {

    private static ChatConfig.MapType mapType;

    public void setMapType(ChatConfig.MapType type) {
        mapType = type;
    }

    public static ChatConfig.MapType getMapType() {
        return mapType;
    }
}
