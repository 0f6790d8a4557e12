package com.obvivex.betalksdk.common;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;

public class ToolKit {
    /**
     * Unwraps the chat and adapts the callback before handing both to the com.belrazo.sdk toolkit.
     */
    public static void saveFileToChat(Chat chat, final String filePath, final String fileName, final ApiCallback<Void> cb) {
        com.belrazo.sdk.common.ToolKit.saveFileToChat(Chat.getChat(chat), filePath, fileName, ApiAdapters.toVoidCallback(cb));
    }
}
