/*
 * Wraps each message row in a swipe layout with read, top and delete actions. MsgListAdapter draws
 * the row content into the layout's content frame, while this adapter sets which actions show and
 * forwards taps on the row or an action, and swipe start and stop, to listeners set from outside.
 * Each callback passes the item's type as listTag plus the adapter position, and every action
 * closes the swipe first.
 */
package com.alritro.nest.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.view.SwipeLayout;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 消息中心的一组列表项(系统通知与应用消息, 或聊天会话). 每行左滑出操作: 已读, 置顶/取消置顶(聊天),
 * 删除. 回调中的 listTag 为列表项类型(0 聊天, 1 应用消息), position 为本适配器中的位置.
 * 行内容由 MsgListAdapter 绑定.
 */
public class MessageAdapter extends BaseAdapter {

    public interface MessageItemClickListener {
        void onMessageItemClick(int listTag, int position);
    }

    public interface MessageActionListener {
        void onMessageDelete(int listTag, int position);

        void onMessageTop(int listTag, int position);

        void onMessageCancelTop(int listTag, int position);

        void onMessageRead(int listTag, int position);
    }

    public interface MessageItemSwipeStateListener {
        void onSwipeState(boolean swiping);
    }

    private final LayoutInflater mInflater;
    private final List<MessageItem> mItems;
    private final MsgListAdapter mRowAdapter;
    /**
     * All three listeners are optional; an unset one makes the matching tap or swipe event do
     * nothing.
     */
    private MessageItemClickListener mItemClickListener;
    private MessageActionListener mActionListener;
    private MessageItemSwipeStateListener mSwipeStateListener;

    public MessageAdapter(Context context, List<MessageItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        // Given the same item list, so both adapters see the same positions.
        mRowAdapter = new MsgListAdapter(context, items, new TextView(context));
    }

    public void setMessageItemClickListener(MessageItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMessageActionListener(MessageActionListener listener) {
        mActionListener = listener;
    }

    public void setMessageItemSwipeStateListener(MessageItemSwipeStateListener listener) {
        mSwipeStateListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message_swipe, parent, false);
        }
        final SwipeLayout swipeLayout = (SwipeLayout) convertView;
        // A recycled row may have been left swiped open, so each bind starts closed.
        swipeLayout.closeSwipeView();
        FrameLayout content = (FrameLayout) convertView.findViewById(R.id.message_item_content);
        // The frame's current child is handed to MsgListAdapter as convertView; it is swapped in
        // only when the row adapter returns a different view, so reused content is not re-added.
        View row = mRowAdapter.getView(position, content.getChildAt(0), content);
        if (content.getChildAt(0) != row) {
            content.removeAllViews();
            content.addView(row);
        }

        final MessageItem item = mItems.get(position);
        // The item's type doubles as listTag, and type 0 is a chat: e.g. a chat with 3 unread
        // shows read and top, while an app message shows neither.
        final int listTag = item.getType();
        boolean isChat = listTag == 0;
        TextView read = (TextView) convertView.findViewById(R.id.message_action_read);
        TextView top = (TextView) convertView.findViewById(R.id.message_action_top);
        TextView delete = (TextView) convertView.findViewById(R.id.message_action_delete);
        read.setVisibility(isChat && item.hasUnread() ? View.VISIBLE : View.GONE);
        top.setVisibility(isChat ? View.VISIBLE : View.GONE);
        // A nonzero top time means the chat is pinned, so the label and the tap both switch to
        // cancel.
        top.setText(item.getTopTime() != 0 ? R.string.message_action_cancel_top : R.string.message_action_top);

        // Listeners are set again on every bind so they capture this row's item, position and
        // swipe layout rather than those of the row's earlier use.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onMessageItemClick(listTag, position);
                }
            }
        });
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onMessageRead(listTag, position);
                }
            }
        });
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    // Decided at tap time from the item's current top time, not from the label set
                    // during bind.
                    if (item.getTopTime() != 0) {
                        mActionListener.onMessageCancelTop(listTag, position);
                    } else {
                        mActionListener.onMessageTop(listTag, position);
                    }
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.closeSwipeView();
                if (mActionListener != null) {
                    mActionListener.onMessageDelete(listTag, position);
                }
            }
        });
        // Replaced per bind like the click listeners; passes each swiping change on unchanged.
        swipeLayout.setOnSwipeStateListener(new SwipeLayout.OnSwipeStateListener() {
            @Override
            public void onSwipeState(boolean isSwiping) {
                if (mSwipeStateListener != null) {
                    mSwipeStateListener.onSwipeState(isSwiping);
                }
            }
        });
        return convertView;
    }
}
