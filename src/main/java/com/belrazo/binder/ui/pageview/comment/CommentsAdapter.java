/*
 * An ArrayAdapter that builds a new row for each position and never reuses convertView. Each row
 * has a header of the commenter's name and the date and time. The body is chosen in order: the
 * edit box when the item equals editingComment, then a play button when the item has media,
 * otherwise plain text. editingComment is the one state shared by all rows, and setting it redraws
 * the list, so at most one row shows the editor. Actions go out through OnCommentItemListener, and
 * each call is skipped while no listener is set.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

/**
 * The comments of a page, oldest first: who wrote each and when, then its text, or for a voice
 * comment a play button with its length (while it plays: the time left and how far it is). The
 * comment being edited shows a box with its text (mentions offered) and a Done button that hands
 * the new text to the listener.
 */
public class CommentsAdapter extends ArrayAdapter<DecoratedComment> {

    public interface OnCommentItemListener {

        void onPageCommentPlay(View view, DecoratedComment comment);

        void onPageCommentShare(View view);

        void onPageCommentUpdate(DecoratedComment comment, String text);
    }

    private OnCommentItemListener listener;
    /**
     * getView compares items to this with equals, so any item equal to it opens in edit mode.
     */
    private DecoratedComment editingComment;
    private MentionedPeopleAdapter<EntityBase> mentionedPeopleAdapter;

    public CommentsAdapter(Context context) {
        super(context, 0);
    }

    public void setOnCommentItemListener(OnCommentItemListener listener) {
        this.listener = listener;
    }

    /**
     * A raw adapter is assigned to the typed field, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public void setMentionedPeopleAdapter(MentionedPeopleAdapter adapter) {
        this.mentionedPeopleAdapter = adapter;
    }

    /** Puts the comment in the editing state (null: none). */
    public void setEditingComment(DecoratedComment comment) {
        editingComment = comment;
        // The redraw rebuilds every row, moving the editor to the new comment or removing it.
        notifyDataSetChanged();
    }

    /** Ends the editing, the text unchanged. */
    public void editDone() {
        if (editingComment != null) {
            setEditingComment(null);
        }
    }

    /**
     * A new LinearLayout on every call, so nothing from an earlier row carries over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DecoratedComment item = getItem(position);
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(context);
        header.setText(item.getCommenterName() + "  " + DateUtils.formatDateTime(context, item.getCreatedTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        row.addView(header);
        // Edit mode is checked before media, so a voice comment being edited shows a text box.
        if (item.equals(editingComment)) {
            final EmojiconAutoMentionedTextView box = new EmojiconAutoMentionedTextView(context);
            if (mentionedPeopleAdapter != null) {
                box.setAdapter(mentionedPeopleAdapter);
            }
            box.setText(item.getText());
            Button done = new Button(context);
            done.setText(R.string.Done);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageCommentUpdate(item, box.getText().toString());
                    }
                    // Leaves edit mode after the listener has the text, whether or not a listener
                    // is set.
                    setEditingComment(null);
                }
            });
            row.addView(box);
            row.addView(done);
        } else if (item.hasMedia()) {
            Button play = new Button(context);
            // A focusable button in a list row keeps the row from taking item clicks; turning
            // focus off keeps the row clickable.
            play.setFocusable(false);
            if (item.getAudioState() == AudioFeedState.PLAYING) {
                // While playing, the label shows the time from getDuration and getProgress
                // followed by a percent sign, for example "40%". Otherwise it shows the clip's
                // full length from getMediaDuration.
                play.setText(AndroidUtils.formatClipTime((long) item.getDuration()) + "  " + item.getProgress() + "%");
            } else {
                play.setText(AndroidUtils.formatClipTime(item.getMediaDuration()));
            }
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageCommentPlay(v, item);
                    }
                }
            });
            row.addView(play);
        } else {
            TextView text = new TextView(context);
            text.setText(item.getText());
            row.addView(text);
        }
        return row;
    }
}
