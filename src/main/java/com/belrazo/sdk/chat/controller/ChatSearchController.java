/*
 * Builds the search screen for one chat and lets the host decide what opening a hit does, whether
 * a feed entry, a chat or a to-do. It also takes a listener for an event carrying a Long when the
 * message history lies beyond the user's permission.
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
 * Searches the messages of one chat.
 */
public interface ChatSearchController extends BaseController {

    Fragment createSearchFragment();

    void setOpenFeedActionListener(ActionListener<FeedData> actionListener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);

    void setOpenChatActionListener(ActionListener<Chat> actionListener);

    void setOpenTodoActionListener(ActionListener<Todo> actionListener);
}
