package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat list: one row a feed, with who sent it, when, and what it says (a message's
 * text, or the provider's wording of an activity, or a to-do's, or the name of a file). Taps on a
 * row's parts are reported to the registered notification.
 */
public class ChatListViewAdapter extends EnhancedArrayAdapter<DecoratedFeed> {

    public enum ChatListViewAdapterNotificationType {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, EXTRA, PAGE, ANNOTATE, EDIT, COMMENT, SHARE, EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE, TODO, TODO_ACTIVITIES, ALL_PINNED_ITEMS, NOTE, CONTAINER_LONG, TODO_LONG,
        BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE, BEGINNING_EMAIL_TO_BINDER, BEGINNING_EDIT,
        SHOW_MEET_INFO, PLAY_MEET_RECORDING, JOIN_MEET, UNFAVORITE, CANCEL_UPLOADING, MXBUTTON, SIGN
    }

    public enum FilterType {
        NONE,
        CHAT
    }

    public interface ChatListViewAdapterNotification {
        void onProgressbarUpdate(ProgressBar pb, TextView tv, boolean needConvert);
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view, Object object);
    }

    public static class ViewHolder {
        public ImageView pic;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvContent;
        public ProgressBar pbUploading;
    }

    protected final BinderChatProvider mDataProvider;
    protected ChatControllerImpl mChatController;
    private ChatListViewAdapterNotification notification;
    private FilterType filterType = FilterType.NONE;
    private List<DecoratedFeed> allItems;

    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context);
        mDataProvider = dataProvider;
        if (dataProvider != null && dataProvider.getBinderId() != null) {
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(dataProvider.getBinderId(), "ChatController");
        }
    }

    public void registerNotification(ChatListViewAdapterNotification notification) {
        this.notification = notification;
    }

    public void unregisterNotification() {
        this.notification = null;
    }

    protected void notifyItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view, Object object) {
        if (notification != null) {
            notification.onItemClick(type, feed, view, object);
        }
    }

    /**
     * The feed shown after the given one, or null when it is the last.
     */
    public BinderFeed getNextFeed(BinderFeed feed) {
        for (int i = 0; i < mObjects.size() - 1; i++) {
            if (mObjects.get(i).getOriginalFeed() == feed) {
                return mObjects.get(i + 1).getOriginalFeed();
            }
        }
        return null;
    }

    /**
     * CHAT keeps only the messages (feeds that carry a comment); NONE shows every feed again.
     */
    public void filter(FilterType type) {
        if (type == filterType) {
            return;
        }
        if (filterType == FilterType.NONE) {
            allItems = new ArrayList<>(mObjects);
        }
        filterType = type;
        if (type == FilterType.NONE) {
            if (allItems != null) {
                mObjects = allItems;
                allItems = null;
            }
        } else {
            List<DecoratedFeed> filtered = new ArrayList<>();
            for (DecoratedFeed df : allItems) {
                if (df.getOriginalFeed() != null && df.getOriginalFeed().getBinderComment() != null) {
                    filtered.add(df);
                }
            }
            mObjects = filtered;
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the rows that start a new day, which show their date.
     */
    public void updateTimeStamp() {
        long lastDay = -1;
        for (DecoratedFeed df : mObjects) {
            BinderFeed feed = df.getOriginalFeed();
            if (feed == null) {
                continue;
            }
            long day = feed.getTimestamp() / DateUtils.DAY_IN_MILLIS;
            df.setTimeStamp(day != lastDay ? 1 : 0);
            lastDay = day;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        ViewHolder holder = new ViewHolder();
        holder.tvTime = new TextView(context);
        holder.tvName = new TextView(context);
        holder.pic = new ImageView(context);
        holder.pic.setVisibility(View.GONE);
        holder.tvContent = new TextView(context);
        holder.pbUploading = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        holder.pbUploading.setVisibility(View.GONE);
        row.addView(holder.tvTime);
        row.addView(holder.tvName);
        row.addView(holder.pic);
        row.addView(holder.tvContent);
        row.addView(holder.pbUploading);
        row.setTag(holder);
        row.setTag(R.id.tag_key_2, holder);
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final DecoratedFeed df = getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        BinderFeed feed = df.getOriginalFeed();
        if (feed == null) {
            holder.tvName.setText(null);
            holder.tvTime.setVisibility(View.GONE);
            holder.tvContent.setText(null);
            return;
        }
        holder.tvTime.setVisibility(df.needShowTimeStamp() == 1 ? View.VISIBLE : View.GONE);
        holder.tvTime.setText(DateUtils.formatDateTime(context, feed.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        BinderMember actor = feed.getActor();
        holder.tvName.setText(actor == null ? null : actor.getName());
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(ChatListViewAdapterNotificationType.AVATAR, df, v, null);
            }
        });
        holder.tvContent.setText(contentOf(feed));
        if (feed.isMeetFeed()) {
            // a scheduled meet's feed opens the meet's info
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(ChatListViewAdapterNotificationType.SHOW_MEET_INFO, df, v, null);
                }
            });
        } else if (feed.getType() == 200) {
            // a file's message opens its pages
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(ChatListViewAdapterNotificationType.PAGE, df, v, null);
                }
            });
        } else {
            holder.tvContent.setOnClickListener(null);
            holder.tvContent.setClickable(false);
        }
        holder.pbUploading.setVisibility(df.isFileUploading() ? View.VISIBLE : View.GONE);
    }

    private String contentOf(BinderFeed feed) {
        BinderComment comment = feed.getBinderComment();
        if (comment != null && !TextUtils.isEmpty(comment.getText())) {
            return comment.getText();
        }
        if (feed.isMeetFeed() && !TextUtils.isEmpty(feed.getMeet().getName())) {
            return feed.getMeet().getName();
        }
        if (feed.isTodoFeed()) {
            return BinderUtil.getTodoActivityDescription(feed);
        }
        String text = mDataProvider == null ? null : mDataProvider.getFeedContentText(feed);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return feed.getResourceName() != null ? feed.getResourceName() : feed.getFileName();
    }
}
