package com.obvivex.betalksdk.chat.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.FeedData;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.BaseController;
import com.obvivex.betalksdk.common.EventListener;

public class ChatSearchController implements BaseSearchController, BaseController{

    /**
     * Set only by the constructor and never replaced, so every call here acts on the same
     * underlying controller.
     */
    private com.belrazo.sdk.chat.controller.ChatSearchController delegate;

    public ChatSearchController(com.belrazo.sdk.chat.controller.ChatSearchController mxChatSearchController){
        this.delegate = mxChatSearchController;
    }

    /**
     * Returns the wrapped controller's fragment unchanged; nothing is wrapped or cached here.
     */
    public Fragment createSearchFragment() {
        return delegate.createSearchFragment();
    }

    /**
     * Only forwards; this class holds no state of its own to release.
     */
    @Override
    public void cleanup() {
        delegate.cleanup();
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener) {
        // The Long-typed listener must be adapted before registration because the wrapped
        // controller takes the underlying SDK's listener type.
        delegate.setOnMessageHistoryBeyondPermissionEventListener(ApiAdapters
                .toMxMessageHistoryBeyondPermissionListener(messageHistoryBeyondPermissionEventListener));
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> actionListener) {
        delegate.setOpenChatActionListener(ApiAdapters
                .toMxOpenChatListener(actionListener));
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> actionListener) {
        delegate.setOpenFeedActionListener(ApiAdapters
                .toMxOpenFeedListener(actionListener));
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        delegate.setOpenTodoActionListener(ApiAdapters
                .toMxOpenTodoListener(actionListener));
    }
}
