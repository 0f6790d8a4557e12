/*
 * Adapts a binder member to the chat member type, deriving its access level from the member's role
 * flags.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

public class ChatMemberImpl extends UserImpl implements ChatMember {
    private final BinderMember binderMember;

    public ChatMemberImpl(BinderMember binderMember) {
        super(binderMember);
        this.binderMember = binderMember;
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        // Checked from the highest role down, so a member flagged both owner and editor is OWNER;
        // with no flag set the result is NONE.
        if (binderMember.isOwner()) {
            return Chat.MemberAccessType.OWNER;
        } else if (binderMember.isEditor()) {
            return Chat.MemberAccessType.EDITOR;
        } else if (binderMember.isViewer()) {
            return Chat.MemberAccessType.VIEWER;
        }
        return Chat.MemberAccessType.NONE;
    }
}
