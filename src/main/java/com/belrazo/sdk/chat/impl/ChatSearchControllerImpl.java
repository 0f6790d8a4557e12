/*
 * Builds the global search fragment narrowed to one chat by putting the chat's id under
 * "binder_id" in its arguments, and stores the four listeners the host sets. Unlike the global
 * controller it registers itself nowhere, and cleanup simply clears the listeners through their
 * setters.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * The search screen limited to one chat (its binder id in the arguments).
 */
public class ChatSearchControllerImpl implements ChatSearchController {

    /**
     * Must be non-null by the time createSearchFragment reads its id.
     */
    private final Chat chat;
    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;
    private ActionListener<Chat> openChatActionListener;
    private ActionListener<Todo> openTodoActionListener;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public Fragment createSearchFragment() {
        // A new fragment on each call. It is the same class as the global search, and the argument
        // alone narrows it.
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        Bundle args = new Bundle();
        args.putString("binder_id", chat.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> actionListener) {
        this.openFeedActionListener = actionListener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener) {
        this.messageHistoryBeyondPermissionEventListener = eventListener;
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> actionListener) {
        this.openChatActionListener = actionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        this.openTodoActionListener = actionListener;
    }

    @Override
    public void cleanup() {
        // Drops every listener the host set; the chat stays, so a search fragment can still be
        // created afterwards.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOpenChatActionListener(null);
        setOpenTodoActionListener(null);
    }
}
