package com.obvivex.betalksdk.chat.controller;

import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.FeedData;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.EventListener;

public interface BaseSearchController {

    /**
     * Set EventListener to listen on MessageHistoryBeyondPermission event
     *
     * @param messageHistoryBeyondPermissionEventListener EventListener to be set
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener);

    /**
     * Set the ActionListener for enabling user to open chat
     *
     * @param openChatActionListener ActionListener to be set
     */
    void setOpenChatActionListener(ActionListener<Chat> openChatActionListener);

    /**
     * Set the ActionListener for enabling user to open feed
     *
     * @param openFeedActionListener ActionListener to be set
     */
    void setOpenFeedActionListener(ActionListener<FeedData> openFeedActionListener);

    /**
     * Set the ActionListener for enabling user to open todo
     *
     * @param openTodoActionListener ActionListener to be set
     */
    void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener);
}
