/*
 * Turns the chat's DecoratedFeed list (mObjects, from EnhancedArrayAdapter) into rows built in
 * code, each with one ViewHolder. newView lays out a row once; bindView clears the previous
 * binding, fills in sender, time and content, then attaches a content tap and buttons chosen by
 * the feed's kind through bindKind, bindAudio, onTap and addButton. Every control only calls
 * notifyItemClick, so nothing happens unless a notification is registered. filter swaps mObjects
 * between the full list and a messages-only copy, and updateTimeStamp must run over the current
 * list for date headers to show.
 */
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
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The rows of the chat list: one row a feed, with who sent it, when, and what it says (a message's
 * text, or the provider's wording of an activity, or a to-do's, or the name of a file), and the
 * controls of its kind (the row's tap, long presses, small labelled buttons). Taps on a row's parts
 * are reported to the registered notification, which carries them out.
 */
public class ChatListViewAdapter extends EnhancedArrayAdapter<DecoratedFeed> {

    /**
     * Tells the registered notification which control was used; the DecoratedFeed comes with it,
     * and sometimes an object such as a to-do or a description.
     */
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

    /**
     * The views of one row, built once in newView and reused on each rebind; buttons holds the
     * labels that are rebuilt on every bind.
     */
    public static class ViewHolder {
        public ImageView pic;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvContent;
        public ProgressBar pbUploading;
        public LinearLayout buttons;
    }

    /**
     * May be null. The checks below then refuse write buttons, allow annotation (the page alone
     * decides), and contentOf skips the provider's text.
     */
    protected final BinderChatProvider mDataProvider;
    /**
     * Looked up by binder id in ActionListenerManager; it stays null when there is no provider or
     * no id.
     */
    protected ChatControllerImpl mChatController;
    private ChatListViewAdapterNotification notification;
    private FilterType filterType = FilterType.NONE;
    /**
     * The full list saved while a filter is on; it is null while filterType is NONE.
     */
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
        // With no notification registered, for example after unregisterNotification, every control
        // does nothing.
        if (notification != null) {
            notification.onItemClick(type, feed, view, object);
        }
    }

    /**
     * The feed shown after the given one, or null when it is the last.
     */
    public BinderFeed getNextFeed(BinderFeed feed) {
        // Stops one row short, because the last row has no next. Matching is by identity (==) on
        // the original feed, so a feed that is not shown, or is shown last, gives null.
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
        // Asking for the current type again does nothing, so the snapshot is not taken twice.
        if (type == filterType) {
            return;
        }
        // The full list is saved only when leaving NONE, so filtering works from the complete
        // list.
        if (filterType == FilterType.NONE) {
            allItems = new ArrayList<>(mObjects);
        }
        filterType = type;
        if (type == FilterType.NONE) {
            if (allItems != null) {
                // Returning to NONE puts the saved full list back and drops the snapshot.
                mObjects = allItems;
                allItems = null;
            }
        } else {
            List<DecoratedFeed> filtered = new ArrayList<>();
            // Filters the saved full list, not mObjects.
            for (DecoratedFeed df : allItems) {
                // Only feeds carrying a BinderComment count as messages; loading rows with no
                // feed, page comments and to-do comments are left out.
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
        // -1 stands for no day seen yet, so the first dated row shows its date.
        long lastDay = -1;
        for (DecoratedFeed df : mObjects) {
            BinderFeed feed = df.getOriginalFeed();
            // Rows without a feed and the unread marker neither get nor reset a date, so the row
            // after the marker is compared with the row before it.
            if (feed == null || df.getFeedType() == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE) {
                continue;
            }
            long ts = feed.getTimestamp();
            // Days are counted in local time: the zone's offset at that instant is added before
            // dividing. In a zone two hours ahead, 23:30 and 00:30 local fall on different days
            // although both lie on the same UTC day.
            long day = (ts + TimeZone.getDefault().getOffset(ts)) / DateUtils.DAY_IN_MILLIS;
            // 1 shows the date (bindView checks needShowTimeStamp() == 1) and 0 hides it.
            df.setTimeStamp(day != lastDay ? 1 : 0);
            lastDay = day;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 8dp converted to pixels with the screen density, for example 16 px at density 2.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        ViewHolder holder = new ViewHolder();
        holder.tvTime = new TextView(context);
        holder.tvName = new TextView(context);
        holder.pic = new ImageView(context);
        holder.pic.setVisibility(View.GONE);
        holder.tvContent = new TextView(context);
        holder.pbUploading = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Starts hidden; bindView shows it only while a file uploads.
        holder.pbUploading.setVisibility(View.GONE);
        holder.buttons = new LinearLayout(context);
        holder.buttons.setOrientation(LinearLayout.HORIZONTAL);
        // the row's controls stand on the sender's line, after the name
        LinearLayout sender = new LinearLayout(context);
        sender.setOrientation(LinearLayout.HORIZONTAL);
        sender.addView(holder.tvName);
        sender.addView(holder.buttons);
        row.addView(holder.tvTime);
        row.addView(sender);
        row.addView(holder.pic);
        row.addView(holder.tvContent);
        row.addView(holder.pbUploading);
        // The holder is stored under both the default tag and tag_key_2; bindView reads the
        // default one.
        row.setTag(holder);
        row.setTag(R.id.tag_key_2, holder);
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final DecoratedFeed df = getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        BinderFeed feed = df.getOriginalFeed();
        // Recycled rows keep their old buttons, so these are cleared first on every bind.
        holder.buttons.removeAllViews();
        if (feed == null || df.getFeedType() == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE) {
            // no feed (loading), or ChatAdapter's unread marker (a feed with no time): a line over
            // the new messages, without sender, time or controls
            holder.tvName.setText(null);
            // Listeners left over from a recycled feed row are removed, so the line cannot report
            // a feed it no longer shows.
            holder.tvName.setOnClickListener(null);
            holder.tvName.setOnLongClickListener(null);
            holder.tvName.setLongClickable(false);
            holder.tvTime.setVisibility(View.GONE);
            // The unread marker counts the rows below it: at position 7 of 10 rows it says 2 new
            // messages. A row with no feed shows no text.
            holder.tvContent.setText(feed == null ? null : context.getString(R.string._New_Messages, getCount() - position - 1));
            holder.tvContent.setOnClickListener(null);
            holder.tvContent.setClickable(false);
            holder.tvContent.setOnLongClickListener(null);
            holder.tvContent.setLongClickable(false);
            holder.pbUploading.setVisibility(View.GONE);
            return;
        }
        holder.tvTime.setVisibility(df.needShowTimeStamp() == 1 ? View.VISIBLE : View.GONE);
        holder.tvTime.setText(DateUtils.formatDateTime(context, feed.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        BinderMember actor = feed.getActor();
        // An unknown actor leaves the name blank, but it still reports taps and long presses.
        holder.tvName.setText(actor == null ? null : actor.getName());
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(ChatListViewAdapterNotificationType.AVATAR, df, v, null);
            }
        });
        holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, df, v, null);
                return true;
            }
        });
        holder.tvContent.setText(contentOf(feed, mDataProvider));
        // Cleared so the content is tappable only where onTap sets a listener again below; kinds
        // without a tap leave it inert.
        holder.tvContent.setOnClickListener(null);
        holder.tvContent.setClickable(false);
        // a long press on the message opens the screen's menu of the row (the to-do's for a to-do)
        final ChatListViewAdapterNotificationType longType = df.getFeedType() == DecoratedFeed.TYPE_TODO
                ? ChatListViewAdapterNotificationType.TODO_LONG : ChatListViewAdapterNotificationType.CONTAINER_LONG;
        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyItemClick(longType, df, v, null);
                return true;
            }
        });
        if (feed.isMeetFeed()) {
            // a meet's feed opens the meet's info; a meet in progress is joined, a recorded one played
            onTap(holder, df, ChatListViewAdapterNotificationType.SHOW_MEET_INFO, null);
            UserBinder meet = feed.getMeet();
            // Join is offered only while BinderUtil allows joining and the meet has not ended; a
            // recording can be played in either case.
            if (meet != null && BinderUtil.canJoinMeet(meet) && !meet.isMeetEnded()) {
                addButton(holder, R.string.Join_the_Meet, df, ChatListViewAdapterNotificationType.JOIN_MEET, null);
            }
            if (meet != null && meet.getMeetRecordResource() != null) {
                addButton(holder, R.string.Play_the_Recording, df, ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, null);
            }
        } else {
            bindKind(holder, df, feed);
        }
        // The favourite and upload buttons follow the kind's own buttons on every row that has a
        // feed.
        if (feed.isFavorite()) {
            addButton(holder, R.string.Unfavorite, df, ChatListViewAdapterNotificationType.UNFAVORITE, null);
        }
        if (df.isFileUploading()) {
            addButton(holder, R.string.Cancel, df, ChatListViewAdapterNotificationType.CANCEL_UPLOADING, null);
        }
        holder.pbUploading.setVisibility(df.isFileUploading() ? View.VISIBLE : View.GONE);
        holder.pbUploading.setTag(df);
    }

    /**
     * The controls of a feed's kind, as DecoratedFeed resolves it.
     */
    private void bindKind(ViewHolder holder, DecoratedFeed df, BinderFeed feed) {
        // A type not listed gets no tap and no buttons beyond the favourite and upload ones.
        switch (df.getFeedType()) {
            case DecoratedFeed.TYPE_AUDIO:
                bindAudio(holder, df);
                break;
            case DecoratedFeed.TYPE_VIDEO:
            case DecoratedFeed.TYPE_FILE:
            case DecoratedFeed.TYPE_PAGE:
            case DecoratedFeed.TYPE_BOOKMARK:
            case DecoratedFeed.TYPE_WEB_DOC:
                // A video only opens on tap. The other file-like kinds open as a page and get page
                // buttons, and every one of these kinds ends with More.
                if (df.getFeedType() == DecoratedFeed.TYPE_VIDEO) {
                    onTap(holder, df, ChatListViewAdapterNotificationType.VIDEO, null);
                } else {
                    onTap(holder, df, ChatListViewAdapterNotificationType.PAGE, null);
                    BinderPage page = feed.getFirstPage();
                    // Without a provider, no write buttons are offered.
                    boolean canWrite = mDataProvider != null && mDataProvider.canWrite();
                    // Annotation needs a page that supports it and the provider's consent; without
                    // a provider, the page alone decides.
                    if (BinderPageUtil.isAnnotationAvailable(page)
                            && (mDataProvider == null || mDataProvider.canAnnotate(feed))) {
                        addButton(holder, R.string.Annotate, df, ChatListViewAdapterNotificationType.ANNOTATE, null);
                    }
                    addButton(holder, R.string.Comments, df, ChatListViewAdapterNotificationType.COMMENT, null);
                    // a voice note is recorded on a page the page viewer records on (not on media pages)
                    if (page != null && canWrite && page.getType() != 40 && page.getType() != 30 && page.getType() != 70) {
                        addButton(holder, R.string.Note, df, ChatListViewAdapterNotificationType.NOTE, null);
                    }
                    // a web note (page type 20) is edited in the page viewer
                    if (page != null && page.getType() == 20 && canWrite) {
                        addButton(holder, R.string.Edit, df, ChatListViewAdapterNotificationType.EDIT, null);
                    }
                    addButton(holder, R.string.Share, df, ChatListViewAdapterNotificationType.SHARE, null);
                }
                addButton(holder, R.string.More, df, ChatListViewAdapterNotificationType.EXTRA, null);
                break;
            case DecoratedFeed.TYPE_PAGE_COMMENT:
            case DecoratedFeed.TYPE_PAGE_AUDIO_COMMENT:
                if (df.getFeedType() == DecoratedFeed.TYPE_PAGE_AUDIO_COMMENT) {
                    // a voice comment on a page plays and stops as a voice message does (AUDIO takes 260)
                    bindAudio(holder, df);
                }
                addButton(holder, R.string.More, df, ChatListViewAdapterNotificationType.EXTRA, null);
                break;
            case DecoratedFeed.TYPE_TODO:
                // A deleted to-do, or a feed without its to-do, is shown with no tap and no
                // buttons.
                if (feed.getTodo() != null && !df.isDeleted()) {
                    onTap(holder, df, ChatListViewAdapterNotificationType.TODO, feed.getTodo());
                    addButton(holder, R.string.Activities, df, ChatListViewAdapterNotificationType.TODO_ACTIVITIES, feed.getTodo());
                }
                break;
            case DecoratedFeed.TYPE_SIGN:
                // Without the original file, the signing row cannot be tapped.
                if (feed.getOriginalSignatureFile() != null) {
                    onTap(holder, df, ChatListViewAdapterNotificationType.SIGN, null);
                }
                break;
            case DecoratedFeed.TYPE_PIN:
                onTap(holder, df, ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null);
                break;
            case DecoratedFeed.TYPE_BEGINNING:
                // Adding members and editing the description need write rights; the email option
                // depends only on the feature config.
                if (mDataProvider != null && mDataProvider.canWrite()) {
                    addButton(holder, R.string.Add_Members_to_Chat, df, ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null);
                    addButton(holder, R.string.Edit_the_Description, df, ChatListViewAdapterNotificationType.BEGINNING_EDIT,
                            feed.getBinderObject().getDescription());
                }
                if (MXUIFeatureConfig.hasEmailAddressOption()) {
                    addButton(holder, R.string.Email_Address_of_Binder, df, ChatListViewAdapterNotificationType.BEGINNING_EMAIL_TO_BINDER, null);
                }
                break;
            default:
                break;
        }
    }

    /** A voice message's tap plays it and another stops it; its label says which. */
    private void bindAudio(ViewHolder holder, DecoratedFeed df) {
        onTap(holder, df, ChatListViewAdapterNotificationType.AUDIO, null);
        // The label is chosen at bind time, so the row must be bound again before it flips after
        // playback starts or stops.
        addButton(holder, df.getAudioState() == AudioFeedState.PLAYING ? R.string.Stop_Playing : R.string.Play,
                df, ChatListViewAdapterNotificationType.AUDIO, null);
    }

    /**
     * Replaces any earlier tap on the content, so the last call for a row decides what a tap
     * reports.
     */
    private void onTap(ViewHolder holder, final DecoratedFeed df, final ChatListViewAdapterNotificationType type,
                       final Object object) {
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(type, df, v, object);
            }
        });
    }

    private void addButton(ViewHolder holder, int label, final DecoratedFeed df,
                           final ChatListViewAdapterNotificationType type, final Object object) {
        // a small clickable label
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextSize(12);
        // Left padding only (8dp), which separates each label from what comes before it.
        button.setPadding((int) (8 * getContext().getResources().getDisplayMetrics().density), 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(type, df, v, object);
            }
        });
        holder.buttons.addView(button);
    }

    /** What a feed's row says (its message, activity or file); the favourites' rows say it too. */
    public static String contentOf(BinderFeed feed, BinderChatProvider provider) {
        // The first comment found wins: the chat comment, then the page comment, then the to-do
        // comment. Its text is used only when not empty; otherwise the rules below run.
        BinderComment comment = feed.getBinderComment() != null ? feed.getBinderComment()
                : feed.getPageComment() != null ? feed.getPageComment() : feed.getTodoComment();
        if (comment != null && !TextUtils.isEmpty(comment.getText())) {
            return comment.getText();
        }
        // The order matters: a meet's name comes before the to-do wording, the signing file, the
        // provider's text and finally the file name.
        if (feed.isMeetFeed() && feed.getMeet() != null && !TextUtils.isEmpty(feed.getMeet().getName())) {
            return feed.getMeet().getName();
        }
        if (feed.isTodoFeed()) {
            return BinderUtil.getTodoActivityDescription(feed);
        }
        if (feed.getOriginalSignatureFile() != null) {
            // a signing request names its document
            return feed.getOriginalSignatureFile().getName();
        }
        String text = provider == null ? null : provider.getFeedContentText(feed);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        // Last resort: the resource name, else the file name. That may itself be null, which
        // leaves the row blank.
        return feed.getResourceName() != null ? feed.getResourceName() : feed.getFileName();
    }
}
