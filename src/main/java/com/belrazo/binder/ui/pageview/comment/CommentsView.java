/*
 * Callbacks a comment panel presenter uses to update its screen: the binder's member list,
 * whole-list replacement from comments or feeds, incremental adds, updates and deletes of feed
 * items, and voice-send success.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CommentsView extends MvpView {

    void refreshBinderMembers(List<BinderMember> members);

    void setListItemsByComments(List<BinderComment> comments);

    void setListItemsByFeeds(List<BinderFeed> feeds);

    void notifyItemsAdded(List<BinderFeed> binderFeeds);

    void notifyItemsUpdated(List<BinderFeed> binderFeeds);

    void notifyItemsDeleted(List<BinderFeed> binderFeeds);

    void onSendVoiceMessageSuccess();
}
