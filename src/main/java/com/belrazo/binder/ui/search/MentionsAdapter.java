/*
 * Expandable list adapter that groups mention feeds by date. dateGroups gives the order of the
 * groups, and feedsByDate maps each date to its feeds. setAllFeeds replaces both collections,
 * putting empty ones in place of null, and refreshes the list. remove deletes a feed from every
 * group and drops any group it empties. Group headers show the date and expand themselves as they
 * are drawn. Child rows show an avatar, a title line and the comment text.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionsAdapter extends BaseExpandableListAdapter {

    /**
     * The pattern renders headers as a zero-padded year-month-day. One static instance is shared
     * by all adapters.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keys are looked up by Date equality, so every entry in dateGroups must have an equal key
     * here to show any children.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate;
    private List<Date> dateGroups;

    @Override
    public int getGroupCount() {
        return dateGroups == null ? 0 : dateGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        if (dateGroups != null && feedsByDate != null) {
            // groupPosition must be within dateGroups. A null date entry reports zero children.
            Date group = dateGroups.get(groupPosition);
            if (group != null) {
                List<DecoratedFeed> children = feedsByDate.get(group);
                if (children != null)
                    childrenCount = children.size();
            }
        }
        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dateGroups == null ? null : dateGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        if (dateGroups != null && feedsByDate != null) {
            Date group = dateGroups.get(groupPosition);
            if (group != null) {
                List<DecoratedFeed> children = feedsByDate.get(group);
                if (children != null)
                    child = children.get(childPosition);
            }
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The header is inflated without a parent, so layout params from the XML root are not
            // applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mentioned_me_section_view, null);
        }

        // The header layout's root must be a TextView for the cast below. The group is expanded
        // every time its header is drawn, so groups cannot stay collapsed.
        Date date = (Date) getGroup(groupPosition);
        if (date != null) {
            ((TextView) convertView).setText(dateFormat.format(date));
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views found once are cached in a ViewHolder on the tag and reused when the row is
            // recycled.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mentioned_me, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        DecoratedFeed feed = (DecoratedFeed) getChild(groupPosition, childPosition);
        if (feed != null) {
            bindAvatar(holder, feed);

            BinderFeed feedObject = feed.getOriginalFeed();
            if (feedObject != null) {
                String content = null;
                BinderComment bComment = null;
                if (feedObject.isTodoFeed())
                    bComment = feedObject.getTodoComment();
                else if (feedObject.isPageComment()) {
                    bComment = feedObject.getPageComment();
                } else {
                    bComment = feedObject.getBinderComment();
                }
                if (bComment != null)
                    content = bComment.getText();
                holder.content.setText(content != null ? content : "");

                // The title view may be absent from the layout, so it is set only when found.
                if (holder.title != null) {
                    // The time is formatted without a date, since the group header already shows
                    // the day. It follows the system 12- or 24-hour setting.
                    String title = String.format("%s  \u2022  %s  \u2022  %s",
                            BinderFeedUtil.getActorFirstName(feedObject),
                            DateUtils.formatDateTime(parent.getContext(), feedObject.getTimestamp(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | AndroidUtils.getSystemHourFormat(parent.getContext())),
                            BinderUtil.getDisplayTitle(feedObject));
                    holder.title.setText(title);
                }
            }
        }

        return convertView;
    }

    private void bindAvatar(ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar != null) {
            // The feed is stored on the avatar view as its tag.
            holder.avatar.setTag(feed);
            BinderMember user = null;
            BinderFeed feedObject = feed.getOriginalFeed();
            if (feedObject != null) {
                user = feedObject.getActor();
            }
            String pictureURL = null;
            if (user != null) {
                pictureURL = user.getPicture();
            }
            // The background and picture are set on every bind, because recycled rows may still
            // carry another user's avatar.
            holder.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);

            String iniName = UserNameUtil.getInitials(user);
            holder.avatar.setAvatarPicture(pictureURL, iniName);

            if (user != null) {
                // Presence shows as online only when the user is online and the online-indicator
                // feature is enabled.
                boolean online = user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator();
                holder.avatar.showPresence(online);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Remove the feed from every date group, dropping groups that become empty.
     *
     * @param feed the feed to be removed
     */
    public void remove(DecoratedFeed feed) {
        // Every group is scanned, so a feed listed under several dates is removed from each. No
        // change notification is sent here.
        if (feedsByDate != null && dateGroups != null) {
            Iterator<Date> itor = dateGroups.iterator();
            while (itor.hasNext()) {
                Date date = itor.next();
                if (date != null) {
                    List<DecoratedFeed> feeds = feedsByDate.get(date);
                    if (feeds != null) {
                        boolean removed = feeds.remove(feed);
                        if (removed) {
                            if (feeds.isEmpty()) {
                                feedsByDate.remove(date);
                                itor.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set all the related feeds and groups.
     *
     * @param items  the map of date and feed
     * @param groups the date groups
     */
    public void setAllFeeds(Map<Date, List<DecoratedFeed>> items, List<Date> groups) {
        // The given map and list are kept by reference, not copied, so remove changes the caller's
        // collections.
        this.feedsByDate = items;
        if (this.feedsByDate == null) {
            this.feedsByDate = new HashMap<Date, List<DecoratedFeed>>();
        }
        this.dateGroups = groups;
        if (this.dateGroups == null) {
            this.dateGroups = new ArrayList<Date>();
        }
        // A single notification refreshes the whole list after both collections are replaced.
        super.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }
}
