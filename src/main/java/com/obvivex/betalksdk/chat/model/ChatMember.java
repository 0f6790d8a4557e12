package com.obvivex.betalksdk.chat.model;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.model.User;

/**
 * ChatMember Class represents a member of a Chat
 */
public class ChatMember extends User {
    private com.belrazo.sdk.chat.model.ChatMember belrazoChatMember;

    public ChatMember(com.belrazo.sdk.chat.model.ChatMember mxChatMember) {
        // The same SDK object backs both the User getters and getAccessType.
        super(mxChatMember);
        this.belrazoChatMember = mxChatMember;
    }

    /**
     * Get the permission status of the user for this Chat.
     *
     * @return Member's permission status.
     */
    public Chat.MemberAccessType getAccessType() {
        // The SDK access type is mapped onto Chat.MemberAccessType.
        return ApiAdapters.toMemberAccessType(belrazoChatMember.getAccessType());
    }
}
