/*
 * Shows a to-do's activities in a list, one two-line row each: the actor and the date and time on
 * top, then a comment's text or a description of the activity below. Rows are built once as a
 * vertical layout holding two text views and then reused, so getView only refills them. The feed
 * list passed to the constructor is the one the adapter reads and resetWith changes in place, so
 * it must be mutable.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.util.BinderUtil;

import java.util.List;

/**
 * The activities of a to-do, oldest first: who did what and when; a comment shows its text. A long
 * press on a row goes to the long-click listener (the fragment), with the row's comment (null for
 * another activity) as its tag.
 */
public class TodoActivitiesAdapter extends BaseAdapter {

    private final List<BinderFeed> feeds;
    private final Context context;
    private final View.OnLongClickListener longClickListener;

    public TodoActivitiesAdapter(List<BinderFeed> feeds, Context context, View.OnLongClickListener longClickListener) {
        this.feeds = feeds;
        this.context = context;
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces the rows with the new feeds in their given order, treating null as empty, then
     * tells the list to redraw.
     */
    public void resetWith(List<BinderFeed> newFeeds) {
        feeds.clear();
        if (newFeeds != null) {
            feeds.addAll(newFeeds);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public BinderFeed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it names a different feed after each reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on reused rows being ones this method built, with the header as child 0
        // and the body as child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        BinderFeed feed = getItem(position);
        BinderMember actor = feed.getActor();
        // With no actor the header begins with the two spaces and then the date.
        String who = actor == null ? "" : actor.getName();
        ((TextView) row.getChildAt(0)).setText(who + "  " + DateUtils.formatDateTime(context, feed.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        BinderComment comment = feed.getTodoComment();
        ((TextView) row.getChildAt(1)).setText(comment != null ? comment.getText()
                : BinderUtil.getTodoActivityDescription(feed));
        // The tag is set on every bind, null included, so a reused row never keeps the comment of
        // the feed it showed before.
        row.setTag(comment);
        row.setOnLongClickListener(longClickListener);
        return row;
    }
}
