/*
 * Controls a meet's chat: sending and quitting report through an ApiCallback, messages can be read
 * back as a list, and the listener receives new messages as a list.
 */
package com.belrazo.meetsdk;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import java.util.List;

/**
 * The chat of a meet.
 */
public interface ChatProvider {
    void postLogToServer(String log);
    void sendMessage(String msg, ApiCallback<Void> callback);
    void quitChat(ApiCallback<Void> closeCallback);
    List<ChatMessage> getMessages();

    interface OnChatEventListener {
        void onReceiveMessages(ChatProvider chatProvider, List<ChatMessage> chatMessages);
    }
}
