/*
 * Fills a grid of chat members, one cell per ChatUser. A type-6 entry draws the invite icon and
 * nothing else; any other entry shows an avatar and name taken from its local directory record
 * when one exists, an admin mark in group chats, and a checkbox in select mode whose state comes
 * from the ChatUser. Found directory records are cached on the ChatUser.
 */
package com.alritro.nest.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;
import com.alritro.nest.message.model.ChatUser;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 聊天成员网格: 头像与姓名(类型 6 为邀请按钮), 管理员标记, 选择模式下的勾选框
 */
public class BeTalkUserAdapter extends BaseAdapter {

    private static final int TYPE_INVITE = 6;

    private final Context mContext;
    private final List<ChatUser> mUsers;
    private final boolean mIsSelectMode;
    private final boolean mIsIndividualChat;

    public BeTalkUserAdapter(Context context, List<ChatUser> users, boolean isSelectMode, boolean isIndividualChat) {
        mContext = context;
        mUsers = users;
        mIsSelectMode = isSelectMode;
        mIsIndividualChat = isIndividualChat;
    }

    /** 某成员资料变化后刷新 */
    public void notifyUserChanged(String uniqueId) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public ChatUser getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_user, parent, false);
        }
        ChatUser user = mUsers.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.chat_user_name);
        TextView admin = (TextView) convertView.findViewById(R.id.chat_user_admin);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.chat_user_check);
        // Recycled cells may come from an invite cell or a member cell, so each branch sets every
        // view it owns; the invite branch returns early with label, admin mark and checkbox
        // cleared.
        if (user.getType() == TYPE_INVITE) {
            avatar.setImageResource(R.drawable.icon_create_chat);
            name.setText("");
            admin.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
            return convertView;
        }
        User appUser = user.getAppNestUser();
        // Only members with a uniqueId and no cached record hit the database; a found record is
        // stored on the ChatUser so later draws skip the lookup, while a miss is looked up again
        // on the next draw.
        if (appUser == null && user.getUniqueId() != null) {
            // the member's colleague record in the local directory (the members' search and invites read it)
            appUser = UcLibrayDBUtils.getInstance(mContext).getUser(user.getUniqueId());
            user.setAppNestUser(appUser);
        }
        String headUrl = appUser == null ? null : appUser.getMinHeadURL();
        // A null or empty head URL is passed as an empty string rather than null.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(headUrl) ? "" : headUrl, avatar);
        // The name comes from the directory record, else the chat profile's first name, else stays
        // blank.
        if (appUser != null) {
            name.setText(appUser.getName());
        } else if (user.getBetalkUser() != null) {
            name.setText(user.getBetalkUser().getFirstName());
        } else {
            name.setText("");
        }
        // The admin mark needs a group chat and the PERMISSION_ADMIN bit set in the member's
        // permission flags; other bits are ignored.
        admin.setVisibility(!mIsIndividualChat && (user.getPermission() & ChatUser.PERMISSION_ADMIN) != 0
                ? View.VISIBLE : View.GONE);
        check.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
        check.setChecked(user.isChecked());
        return convertView;
    }
}
