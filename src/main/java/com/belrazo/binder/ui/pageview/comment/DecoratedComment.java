/*
 * Wraps a BinderComment, optionally with the feed it came from, together with UI playback state
 * (audio state, progress, duration) that the comment itself does not carry. The pass-through
 * getters tolerate a missing comment by returning 0, false, an empty string or null. Equality and
 * hash code use only the wrapped comment, so wrappers of the same comment match even when their
 * feed or playback state differ.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DecoratedComment {

    private BinderComment comment;

    private DecoratedFeed feed;

    private AudioFeedState audioState;

    private int progress;

    /**
     * Playback duration set by the UI, kept apart from the comment's own getMediaDuration value.
     */
    private float duration;

    /**
     * Private, so instances come only from the wrap factories.
     */
    private DecoratedComment() {
    }

    public static DecoratedComment wrap(BinderComment comment) {
        DecoratedComment decoratedComment = new DecoratedComment();
        decoratedComment.setComment(comment);
        return decoratedComment;
    }

    /**
     * The comment is taken from the feed's page comment, and the feed is also kept, wrapped as a
     * DecoratedFeed.
     */
    public static DecoratedComment wrap(BinderFeed feed) {
        DecoratedComment decoratedComment = new DecoratedComment();
        decoratedComment.setComment(feed.getPageComment());
        decoratedComment.setFeed(feed);
        return decoratedComment;
    }

    public void setFeed(BinderFeed feed) {
        this.feed = DecoratedFeed.wrap(feed);
    }

    public DecoratedFeed getFeed() {
        return feed;
    }

    public BinderComment getComment() {
        return comment;
    }

    private void setComment(BinderComment comment) {
        this.comment = comment;
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFeedState state) {
        this.audioState = state;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getUpdatedTime() {
        return comment != null ? comment.getUpdatedTime() : 0;
    }

    /**
     * Returns "" when either the comment or its commenter is missing, so callers can display the
     * result without a null check.
     */
    public String getCommenterName() {
        if (comment != null) {
            BinderMember member = comment.getCommenter();
            if (member != null) {
                return member.getName();
            }
        }
        return "";
    }

    public BinderMember getCommenter() {
        return comment != null ? comment.getCommenter() : null;
    }

    public String getText() {
        return comment != null ? comment.getText() : "";
    }

    public boolean hasMedia() {
        return comment != null ? comment.hasMedia() : false;
    }

    public boolean isDeleted() {
        return comment != null ? comment.isDeleted() : false;
    }

    public long getMediaDuration() {
        return comment != null ? comment.getMediaDuration() : 0;
    }

    public long getCreatedTime() {
        return comment != null ? comment.getCreatedTime() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // Feed, audio state, progress and duration are ignored here; two wrappers with null
        // comments are also equal.
        DecoratedComment that = (DecoratedComment) obj;
        return new EqualsBuilder()
                .append(comment, that.comment)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the comment alone with 17 and 37; a null comment hashes to 17 * 37 = 629, so every
        // comment-less wrapper shares that hash.
        return new HashCodeBuilder(17, 37)
                .append(comment)
                .toHashCode();
    }

    public String getMediaPath() {
        return comment != null ? comment.getMediaPath() : null;
    }
}
