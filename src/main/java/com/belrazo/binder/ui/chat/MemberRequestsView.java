/*
 * Declares the calls a presenter makes on the request list: replace its feed items, report created
 * or updated feeds, and close.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface MemberRequestsView extends MvpView {

    void close();

    void notifyItemsCreated(List<BinderFeed> binderFeeds);

    void notifyItemsUpdated(List<BinderFeed> binderFeeds);

    void setListItems(List<BinderFeed> binderFeeds);
}
