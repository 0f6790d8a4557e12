/*
 * Same contract as the single-chat search, but with no chat to narrow it. It has one fragment
 * factory and four listeners, for opening feeds, chats or to-dos and for history beyond
 * permission. The shown implementation clears all four in cleanup.
 */
package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * Searches all chats; the host decides what opening a hit does.
 */
public interface GlobalSearchController extends BaseController {

    Fragment createSearchFragment();

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);

    void setOpenChatActionListener(ActionListener<Chat> actionListener);

    void setOpenFeedActionListener(ActionListener<FeedData> actionListener);

    void setOpenTodoActionListener(ActionListener<Todo> actionListener);
}
