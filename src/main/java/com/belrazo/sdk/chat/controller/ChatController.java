package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Controls one chat's UI. Set the config, filter and listeners before createChatFragment(), since
 * setChatConfig only takes effect when called once beforehand. setStartTimeStamp takes epoch
 * milliseconds, as from System.currentTimeMillis(). A start earlier than the user's or org's
 * message history permission is reported as a Long through the beyond-permission listener. The
 * move and copy listeners each report a Chat. closeTodoDetail only applies to a detail page opened
 * through openTodo.
 */
public interface ChatController extends BaseController {

    interface TabConstants {
        int CHAT = 0;
        int FILE = 1;
        int TODO = 2;
    }

    /**
     * The answer covers the whole list at once, not each file. Returning false hides the delete
     * option for every file in the list.
     */
    interface FileDeleteEnabledCallback {
        /**
         * @param filesList List of files to check.
         * @return false if you DO NOT want to enable file delete option in context menu for user
         * to delete on your UI. Or else true to enable the delete option in user UI.
         */
        boolean isDeleteFileEnabled(final List<File> filesList);
    }

    /**
     * Applied to chat message text. The returned string is used in place of the input.
     */
    interface ChatMessageTextFilter {
        String filter(String input);
    }

    /**
     * Set the chat controller chatConfig, this method should be invoked only once before call {@link #createChatFragment()}
     * to make the change to take effect
     *
     * @param chatConfig The config to be set
     */
    void setChatConfig(ChatConfig chatConfig);

    /**
     * Set the filter applied to chat message text.
     *
     * @param filter The text filter
     */
    void setChatMessageTextFilter(ChatMessageTextFilter filter);

    /**
     * Get a the configured chat fragment to use it in your Android Activity.
     *
     * @return Fragment type chat fragment is created and returned.
     */
    Fragment createChatFragment();

    /**
     * Register a ActionListener to get event notification for the operation "Share"
     *
     * @param actionListener The event listener
     */
    void setShareActionListener(ActionListener<ShareData> actionListener);

    /**
     * Register a ActionListener to get event notification for the operation "Open Todo"
     *
     * @param actionListener The event listener
     */
    void setOpenTodoActionListener(ActionListener<Todo> actionListener);

    /**
     * Register a ActionListener to get event notification for the operation "Join Meet Now"
     *
     * @param actionListener The event listener
     */
    void setJoinMeetActionListener(ActionListener<Meet> actionListener);

    /**
     * Register a ActionListener to get event notification for the operation "More Files"
     *
     * @param actionListener The event listener
     */
    void setMoreFilesActionListener(ActionListener<Void> actionListener);

    /**
     * Register a ActionListener to get event notification for the operation "Add Files"
     *
     * @param actionListener The event listener
     */
    void setAddFilesActionListener(ActionListener<Void> actionListener);

    /**
     * On exceeded storage of user.
     *
     * @param eventListener The event listener
     */
    void setOnUserStorageExceededEventListener(EventListener<Void> eventListener);

    /**
     * Called when deleting a chat.
     *
     * @param eventListener Notified chat object is deleted.
     */
    void setOnChatDeletedEventListener(EventListener<Void> eventListener);

    /**
     * Register a ActionListener to get event notification for the operation "Save To" or "Move To
     * Chat"
     *
     * @param eventListener The event listener
     */
    void setMoveFileEventListener(EventListener<Chat> eventListener);

    /**
     * Register a ActionListener to get event notification for the operation "Copy To Chat"
     *
     * @param eventListener The event listener
     */
    void setCopyFileEventListener(EventListener<Chat> eventListener);

    /**
     * Called when upload files.
     *
     * @param eventListener Notified upload files data info.
     */
    void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener);

    /**
     * Set a callback to decide if a list of files can be deleted or not. You decide on that with a
     * callback and return either true or false accordingly. If callback returns true for a list of
     * files, user will be able to see the delete option for these files in UI. Else not.
     */
    void setFileDeleteEnabledCallback(final FileDeleteEnabledCallback callback);

    /**
     * Register a ActionListener to get event notification for click event on avatar view.
     *
     * @param actionListener The event listener
     */
    void setMemberAvatarClickedActionListener(ActionListener<User> actionListener);

    /**
     * Register a ActionListener to get event notification for long click event on avatar view.
     *
     * @param actionListener The event listener
     */
    void setMemberAvatarLongClickedActionListener(ActionListener<User> actionListener);

    /**
     * Open page file
     *
     * @param timelineId The file timeline id
     */
    void openPage(String timelineId);

    /**
     * Open todo
     *
     * @param timelineId The todo timeline id
     */
    void openTodo(String timelineId);

    /**
     * Close the todo detail page if it is opened currently by call {@link #openTodo(String)}
     *
     * @return True if successful, False otherwise.
     */
    boolean closeTodoDetail();

    /**
     * Switch to a tab
     *
     * @param index tab index.
     *              <p><li>0:{@link TabConstants#CHAT}</li>
     *              <li>1:{@link TabConstants#FILE}</li>
     *              <li>2:{@link TabConstants#TODO}</li></p>
     * @see TabConstants
     */
    void switchTab(int index);

    /**
     * Scroll to the specific feed when the feed is not in the current feed list
     *
     * @param feedId The feed id
     */
    void scrollToFeed(String feedId);

    /**
     * Set the start time stamp to load old chat data.
     *
     * @param startTime time in milliseconds see {@link System#currentTimeMillis()}.
     */
    void setStartTimeStamp(long startTime);

    /**
     * Set the event listener to handle the case when start time exceeds user or org message history permission.
     *
     * @param eventListener The event listener.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);
}
