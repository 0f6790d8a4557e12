package com.belrazo.meetsdk;

import com.belrazo.meetsdk.Participant;

/**
 * A message of a meet's chat.
 */
public interface ChatMessage {
    Participant getSender();
    String getMessage();
    long getCreatedTime();
}
