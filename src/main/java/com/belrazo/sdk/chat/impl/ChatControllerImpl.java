/*
 * Holds one chat's configuration and host-app listeners, and builds the BinderFragment that shows
 * the chat. The constructor registers this controller with ActionListenerManager under the chat id
 * and the key "ChatController". cleanup clears every listener, removes that registration and drops
 * the fragment. createChatFragment puts the chat's UserBinder and the selected tab into the
 * fragment's arguments. switchTab therefore affects only fragments created after it. scrollToFeed,
 * openTodo, openPage and closeTodoDetail act on the most recently created fragment, and are
 * ignored or return false when there is none.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class ChatControllerImpl implements ChatController {

    private static final String logTag = ChatControllerImpl.class.getSimpleName();

    /**
     * Fixed at construction. Its id is the key for the ActionListenerManager registration made in
     * the constructor and removed in cleanup.
     */
    private final Chat chat;
    private ChatConfig chatConfig;
    /**
     * This field and the listener fields below are only stored and returned by this class, which
     * invokes none of them itself.
     */
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private EventListener<Void> chatDeleteEventListener;
    private EventListener<Void> userStorageExceededEventListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ChatMessageTextFilter chatMessageFilter;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private FileDeleteEnabledCallback fileDeleteEnabledCallback;

    /**
     * The tab the next fragment opens on. It defaults to TabConstants.CHAT and is changed only by
     * switchTab.
     */
    private int selectedTab = TabConstants.CHAT;
    /**
     * Zero until setStartTimeStamp is called. This class only stores it and returns it through
     * getStartTimeStamp.
     */
    private long startTimeStamp = 0;

    private BinderFragment binderFragment;

    /**
     * chat.getId() is read here, so chat must be non-null.
     */
    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(logTag, "createChatFragment() called");
        if (chat == null) {
            Log.i(logTag, "Chat item is null!");
            return null;
        }

        // The chat must be a ChatImpl because of this cast. Without a UserBinder no fragment is
        // built and null is returned.
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        if (userBinder == null) {
            Log.e(logTag, "createChatFragment: can't find UserBinder.");
            return null;
        }
        final Bundle args = new Bundle();
        // The UserBinder is copied into a UserBinderVO and wrapped by Parceler, so the fragment
        // can read it from its arguments under the key "UserBinderVO".
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        // Passes the current selectedTab, so switchTab must be called before this method to choose
        // the opening tab.
        args.putInt("arg_jump_to_tab", selectedTab);
        // The new fragment replaces any earlier reference, so later navigation calls reach only
        // the most recently created fragment.
        binderFragment = new BinderFragment();
        binderFragment.setArguments(args);
        Log.i(logTag, "createChatFragment() returned: " + binderFragment);
        return binderFragment;
    }

    @Override
    public void switchTab(int tabFlag) {
        Log.i(logTag, "switchTab() called with: tabIndex = {}", tabFlag);
        if (tabFlag <= TabConstants.TODO && tabFlag >= TabConstants.CHAT) {
            selectedTab = tabFlag;
        }
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(logTag, "scrollToFeed() called with: feedId = {}", feedId);
        // Called before createChatFragment or after cleanup, the request is only logged and
        // dropped.
        if (binderFragment == null) {
            Log.i(logTag, "scrollToFeed(), BinderFragment is null");
        } else {
            binderFragment.scrollToFeed(feedId);
        }
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(logTag, "openTodo() called with: todoId = {}", todoId);
        if (binderFragment == null) {
            Log.i(logTag, "openTodo(), BinderFragment is null");
        } else {
            binderFragment.openTodo(todoId);
        }
    }

    @Override
    public void openPage(String pageId) {
        Log.i(logTag, "openPage() called with: pageId = {}", pageId);
        if (binderFragment == null) {
            Log.i(logTag, "openPage(), BinderFragment is null");
        } else {
            binderFragment.openPage(pageId);
        }
    }

    /**
     * Each setter is called with null, so every stored listener and the config are released. The
     * manager registration is then removed and the fragment is dropped. After this, navigation
     * calls are ignored and closeTodoDetail returns false.
     */
    @Override
    public void cleanup() {
        setChatConfig(null);
        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);
        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        setFileDeleteEnabledCallback(null);
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController");
        binderFragment = null;
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    @Override
    public boolean closeTodoDetail() {
        // Returns false when no fragment exists. Otherwise it returns whatever the fragment
        // reports.
        return binderFragment != null ? binderFragment.closeTodoDetail() : false;
    }

    @Override
    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> copyFileEventListener) {
        this.copyFileEventListener = copyFileEventListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> moveFileEventListener) {
        this.moveFileEventListener = moveFileEventListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> memberProfileActionListener) {
        this.memberAvatarClickedActionListener = memberProfileActionListener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> memberAvatarLongClickedActionListener) {
        this.memberAvatarLongClickedActionListener = memberAvatarLongClickedActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> shareActionListener) {
        this.shareActionListener = shareActionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> addFilesActionListener) {
        this.addFilesActionListener = addFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        this.moreFilesActionListener = moreFilesActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        this.openTodoActionListener = openTodoActionListener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> chatDeleteEventListener) {
        this.chatDeleteEventListener = chatDeleteEventListener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> userStorageExceededEventListener) {
        this.userStorageExceededEventListener = userStorageExceededEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener) {
        this.messageHistoryBeyondPermissionEventListener = messageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener) {
        this.joinMeetActionListener = joinMeetActionListener;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter chatMessageFilter) {
        this.chatMessageFilter = chatMessageFilter;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener) {
        this.uploadFilesDataEventListener = eventListener;
    }

    @Override
    public void setFileDeleteEnabledCallback(FileDeleteEnabledCallback fileDeleteEnabledCallback) {
        this.fileDeleteEnabledCallback = fileDeleteEnabledCallback;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return chatDeleteEventListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return userStorageExceededEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageFilter;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    public FileDeleteEnabledCallback getFileDeleteEnabledCallback() {
        return fileDeleteEnabledCallback;
    }
}
