/*
 * Lists ongoing meetings from MessageItem entries, showing each item's module as the topic;
 * tapping a row asks JoinMeetActivity to confirm joining the Meet held in the item's tag.
 */
package com.alritro.nest.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.rmad.R;
import com.obvivex.betalksdk.meet.model.Meet;

import java.util.List;

/**
 * 消息中心中进行中的会议: 主题, 点击后确认加入
 */
public class MeetAdapter extends BaseAdapter {

    private final BasicActivity mActivity;
    private final List<MessageItem> mMeets;

    public MeetAdapter(BasicActivity activity, List<MessageItem> meets) {
        mActivity = activity;
        mMeets = meets;
    }

    @Override
    public int getCount() {
        return mMeets.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return mMeets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_message_meet, parent, false);
        }
        final MessageItem item = mMeets.get(position);
        ((TextView) convertView.findViewById(R.id.message_meet_topic)).setText(item.getModule());
        // The listener is replaced on every bind because rows are recycled; it captures this
        // position's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items whose tag is not a Meet, including a null tag, make the tap do nothing.
                if (item.getTag() instanceof Meet) {
                    JoinMeetActivity.confirm(mActivity, (Meet) item.getTag());
                }
            }
        });
        return convertView;
    }
}
