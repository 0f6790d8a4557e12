package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/**
 * A member of a chat with the access it holds there.
 */
public interface ChatMember extends User {

    Chat.MemberAccessType getAccessType();
}
