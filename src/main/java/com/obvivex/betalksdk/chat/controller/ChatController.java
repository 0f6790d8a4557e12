package com.obvivex.betalksdk.chat.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.File;
import com.obvivex.betalksdk.chat.model.ShareData;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.chat.model.UploadFilesData;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.BaseController;
import com.obvivex.betalksdk.common.EventListener;
import com.obvivex.betalksdk.common.model.User;
import com.obvivex.betalksdk.meet.model.Meet;

import java.util.List;

public class ChatController implements BaseController {
    private com.belrazo.sdk.chat.controller.ChatController delegate;

    public ChatController(com.belrazo.sdk.chat.controller.ChatController mxChatController) {
        this.delegate = mxChatController;
    }

    public Fragment createChatFragment() {
        return delegate.createChatFragment();
    }

    /**
     * To scroll to the designated feed item with feed ID
     *
     * @param feedId the feed id to scroll to
     */
    public void scrollToFeed(String feedId) {
        delegate.scrollToFeed(feedId);
    }

    /**
     * Open file needs init first
     *
     * @param pageId  pageID of file
     */
    public void openPage(String pageId)  {
        delegate.openPage(pageId);
    }

    /**
     * Open todo needs init first
     *
     * @param todoId todo Id of todo
     */
    public void openTodo(String todoId) {
        delegate.openTodo(todoId);
    }

    /**
     * Set the ActionListener for the view when 'Add file' clicked
     *
     * @param addFilesActionListener
     */
    public void setAddFilesActionListener(ActionListener<Void> addFilesActionListener) {
        delegate.setAddFilesActionListener(ApiAdapters.toMxVoidActionListener(addFilesActionListener));
    }

    /**
     * Set the ChatConfig to tune the color, show file, UI, etc.
     *
     * @param chatConfig the chat config to change UIs
     */
    public void setChatConfig(ChatConfig chatConfig) {
        delegate.setChatConfig(ChatConfig.getChatConfig(chatConfig));
    }

    /**
     * Set the ChatMessageTextFilter to filter the text of message in the chat view
     *
     * @param chatMessageFilter chat message filter text function interface
     */
    public void setChatMessageTextFilter(final ChatMessageTextFilter chatMessageFilter) {
        delegate.setChatMessageTextFilter(ApiAdapters.toMxChatMessageTextFilter(chatMessageFilter));
    }

    /**
     * Set the copy file event listener
     *
     * @param eventListener Event listener for copy file event
     */
    public void setCopyFileEventListener(EventListener<Chat> eventListener) {
        delegate.setCopyFileEventListener(ApiAdapters.toMxChatEventListener(eventListener));
    }

    /**
     * Set the ActionListener to customize the UI when 'Join Meet' clicked
     *
     * @param actionListener
     */
    public void setJoinMeetActionListener(ActionListener<Meet> actionListener) {
        delegate.setJoinMeetActionListener(ApiAdapters.toMxJoinMeetActionListener(actionListener));
    }

    /**
     * Set the ActionListener to customize the UI when member's avatar clicked
     *
     * @param memberAvatarClickedActionListener
     */
    public void setMemberAvatarClickedActionListener(ActionListener<User> memberAvatarClickedActionListener) {
        delegate.setMemberAvatarClickedActionListener(ApiAdapters.toMxUserActionListener(memberAvatarClickedActionListener));
    }

    /**
     * Set the ActionListener to customize the UI when member's avatar long clicked
     *
     * @param memberAvatarLongClickedActionListener
     */
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> memberAvatarLongClickedActionListener) {
        delegate.setMemberAvatarLongClickedActionListener(ApiAdapters.toMxUserActionListener(memberAvatarLongClickedActionListener));
    }

    /**
     * Set the ActionListener for the view when 'More file' clicked
     *
     * @param moreFilesActionListener
     */
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        delegate.setMoreFilesActionListener(ApiAdapters.toMxVoidActionListener(moreFilesActionListener));
    }

    /**
     * Set the move file event listener
     *
     * @param eventListener Event listener for move file event
     */
    public void setMoveFileEventListener(EventListener<Chat> eventListener) {
        delegate.setMoveFileEventListener(ApiAdapters.toMxChatEventListener(eventListener));
    }

    /**
     * Set the OnChatDeletedEventListener
     *
     * @param eventListener EventListener to set
     */
    public void setOnChatDeletedEventListener(EventListener<Void> eventListener) {
        delegate.setOnChatDeletedEventListener(ApiAdapters.toMxVoidEventListener(eventListener));
    }

    /**
     * Set EventListener to listen on MessageHistoryBeyondPermission event
     *
     * @param messageHistoryBeyondPermissionEventListener EventListener to be set
     */
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener) {
        delegate.setOnMessageHistoryBeyondPermissionEventListener(ApiAdapters.toMxMessageHistoryBeyondPermissionListener(messageHistoryBeyondPermissionEventListener));
    }

    /**
     * Set on user storage exceeded event listener
     *
     * @param eventListener Event listener to set
     */
    public void setOnUserStorageExceededEventListener(EventListener<Void> eventListener) {
        delegate.setOnUserStorageExceededEventListener(ApiAdapters.toMxVoidEventListener(eventListener));
    }

    /**
     * Set the ActionListener for the view when open todo
     *
     * @param openTodoActionListener
     */
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        delegate.setOpenTodoActionListener(ApiAdapters.toMxOpenTodoListener(openTodoActionListener));
    }

    /**
     * Set the ShareActionListener
     *
     * @param actionListener configs for share action
     */
    public void setShareActionListener(ActionListener<ShareData> actionListener) {
        delegate.setShareActionListener(ApiAdapters.toMxShareActionListener(actionListener));
    }

    /**
     * To switch to specified tab
     *
     * @param tabIndex the specified tab index: 0: {@link TabConstants#CHAT}
     *                 1:{@link TabConstants#FILE}
     *                 2:{@link TabConstants#TODO}
     */
    public void switchTab(int tabIndex) {
        delegate.switchTab(tabIndex);
    }

    /**
     * Set the EventListener for {@link UploadFilesData}
     *
     * @param eventListener
     */
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener) {
        delegate.setUploadFilesDataEventListener(ApiAdapters.toMxUploadFilesDataListener(eventListener));
    }


    /**
     * Close todo detail view, need init first.
     * @return true if todo detail closed success.
     */
    public boolean closeTodoDetail() {
        return delegate.closeTodoDetail();
    }


    /**
     * Set initial time stamp for the activity, need call before start
     * @param timeStamp the start time stamp to set.
     */
    public void setStartTimeStamp(long timeStamp) {
        delegate.setStartTimeStamp(timeStamp);
    }

    /**
     * Set the call back if the file can be deleted.
     * @param fileDeleteEnabledCallback the call back interface to be set
     */
    public void setFileDeleteEnabledCallback(FileDeleteEnabledCallback fileDeleteEnabledCallback) {
        delegate.setFileDeleteEnabledCallback(ApiAdapters.toMxFileDeleteEnabledCallback(fileDeleteEnabledCallback));
    }

    /**
     * Should be called when the chat page is closed
     */
    @Override
    public void cleanup() {
        delegate.cleanup();
    }

    /**
     * Instances of this class can be set to {@link ChatController} using {@link ChatController#setChatMessageTextFilter(ChatMessageTextFilter)} API.
     * The SDK implementation will use it to filter the message text to be displayed in the chat view.
     */
    public interface ChatMessageTextFilter {
        /**
         * Filters the text of a message.
         * @param messageText the text of the message entry in the chat view
         * @return filtered message text string
         */
        String filter(String messageText);


    }

    /**
     * To check if the file can be deleted.
     */
    public interface FileDeleteEnabledCallback {
        boolean isDeleteFileEnabled(List<File> files);


    }

    public class TabConstants {
        /** Tab index for chat view */
        public static final int CHAT = 0;
        /** Tab index for files view */
        public static final int FILE = 1;
        /** Tab index for todo view */
        public static final int TODO = 2;
    }
}
