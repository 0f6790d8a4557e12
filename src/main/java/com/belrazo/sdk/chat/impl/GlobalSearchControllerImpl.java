/*
 * Stores the host's four listeners for the global search and registers itself in
 * ActionListenerManager when constructed, under the interface's simple name with a null first key.
 * The screens that look it up there read the listeners through the getters. The registration lasts
 * until cleanup clears the listeners and then removes it.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

/**
 * Registered under "GlobalSearchController" while it lives, so that the search screens (and the
 * mentions, favorites and to-do lists shown from a search) hand their hits to the host's listeners.
 */
public class GlobalSearchControllerImpl implements GlobalSearchController {
    /**
     * The simple class name, used as the log tag.
     */
    private static final String TAG = GlobalSearchControllerImpl.class.getSimpleName();

    private EventListener<Long> messageHistoryBeyondPermissionEventListener;
    private ActionListener<Chat> openChatActionListener;
    private ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;

    public GlobalSearchControllerImpl() {
        // Registered in the constructor, so the instance is reachable through the manager as soon
        // as it is built, with all listeners still null.
        ActionListenerManager.getInstance().putObject(null, GlobalSearchController.class.getSimpleName(), this);
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "Create Global Search Fragment...");
        return new GlobalSearchFragment();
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
    public void setOpenFeedActionListener(ActionListener<FeedData> actionListener) {
        this.openFeedActionListener = actionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        this.openTodoActionListener = actionListener;
    }

    @Override
    public void cleanup() {
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOpenChatActionListener(null);
        setOpenFeedActionListener(null);
        setOpenTodoActionListener(null);
        // Removed with the same null key and name used at registration. The listeners are nulled
        // first, so anything still holding this controller gets nulls.
        ActionListenerManager.getInstance().removeObject(null, GlobalSearchController.class.getSimpleName());
    }

    /**
     * Read by the screens that find this controller through the manager; null until the host sets
     * it, and again after cleanup.
     */
    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<Chat> getOpenChatActionListener() {
        return openChatActionListener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }
}
