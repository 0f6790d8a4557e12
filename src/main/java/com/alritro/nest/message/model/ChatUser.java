/*
 * Wraps a chat member with a UI checked state, a type code, a permission bit mask and an app user
 * that can be attached later. The permission is derived once at construction from the member's
 * access type, and an admin bit can be OR-ed in. Equality and hashing use only the member's unique
 * id and the type. Checked state, permission and the attached user therefore do not affect set or
 * map membership.
 */
package com.alritro.nest.message.model;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatMember;
import com.alritro.model.User;

public class ChatUser implements Cloneable {

    public static final int PERMISSION_NONE = 0;

    public static final int PERMISSION_OWNER = 1;

    public static final int PERMISSION_EDITOR = 2;

    public static final int PERMISSION_VIEWER = 4;

    /**
     * Admin is a separate high bit so it combines with any role. An admin editor, for example,
     * holds 2 | 0x10000 = 0x10002.
     */
    public static final int PERMISSION_ADMIN = 0x10000;

    ChatMember mMember;

    boolean mIsChecked;

    int mPermission;

    int mType;

    User mAppNestUser;

    public ChatUser(Chat chat, ChatMember member) {
        this(chat, member, 0, false);
    }

    public ChatUser(Chat chat, ChatMember member,
            int type, boolean admin) {
        mMember = member;
        mIsChecked = false;
        mType = type;

        // With no chat the access type is never read, and the permission stays PERMISSION_NONE
        // even when admin is true.
        if (chat == null) {
            mPermission = PERMISSION_NONE;
        } else {
            mPermission = convertAccessTypeToPermission(mMember
                    .getAccessType());
            if (admin) {
                mPermission |= ChatUser.PERMISSION_ADMIN;
            }
        }
    }

    /**
     * The member itself is returned under its SDK user type.
     */
    public com.obvivex.betalksdk.common.model.User getBetalkUser() {
        return mMember;
    }

    public String getUniqueId() {
        return (mMember == null) ? null : mMember.getUniqueId();
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public int getPermission() {
        return mPermission;
    }

    public void setPermission(int permission) {
        this.mPermission = permission;
    }

    /**
     * The comparison is exact, so an editor who also has the admin bit (0x10002) returns false
     * here; isViewer behaves the same way.
     */
    public boolean isEditor() {
        return mPermission == PERMISSION_EDITOR;
    }

    public boolean isViewer() {
        return mPermission == PERMISSION_VIEWER;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public User getAppNestUser() {
        return mAppNestUser;
    }

    public void setAppNestUser(User user) {
        mAppNestUser = user;
    }

    /**
     * Any access type other than OWNER, EDITOR or VIEWER maps to PERMISSION_NONE.
     */
    private int convertAccessTypeToPermission(Chat.MemberAccessType accessType) {
        int permission = PERMISSION_NONE;
        switch (accessType) {
            case OWNER: {
                permission = PERMISSION_OWNER;
            }
                break;
            case EDITOR: {
                permission = PERMISSION_EDITOR;
            }
                break;
            case VIEWER: {
                permission = PERMISSION_VIEWER;
            }
                break;
            default:
                break;
        }
        return permission;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChatUser chatUser = (ChatUser) o;

        if (mType != chatUser.mType) {
            return false;
        }

        // Two different member objects count as equal when their unique ids match. A null member
        // equals only another null member.
        if (mMember != null) {
            if (chatUser.mMember == null
                    || !mMember.getUniqueId().equals(chatUser.mMember.getUniqueId())) {
                return false;
            }
        } else {
            if (chatUser.mMember != null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals because it uses the same id and type. For example, a
        // null member with type 3 hashes to 31 * 0 + 3 = 3.
        int result = mMember != null ? mMember.getUniqueId().hashCode() : 0;

        result = 31 * result + mType;
        return result;
    }
}
