package com.obvivex.betalksdk.client;

import com.obvivex.betalksdk.chat.controller.ChatController;
import com.obvivex.betalksdk.chat.controller.FileController;
import com.obvivex.betalksdk.chat.controller.GlobalSearchController;
import com.obvivex.betalksdk.chat.controller.MentionsController;
import com.obvivex.betalksdk.chat.controller.MyFavoritesController;
import com.obvivex.betalksdk.chat.controller.MyTodosController;
import com.obvivex.betalksdk.chat.controller.TodoController;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.File;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.chat.repo.CategoryRepo;
import com.obvivex.betalksdk.chat.repo.ChatRepo;
import com.obvivex.betalksdk.chat.repo.FileRepo;
import com.obvivex.betalksdk.chat.repo.FolderRepo;
import com.obvivex.betalksdk.chat.repo.MyTodoRepo;
import com.obvivex.betalksdk.chat.repo.SignFileRepo;
import com.obvivex.betalksdk.chat.repo.TodoRepo;
import com.obvivex.betalksdk.common.repo.UserRepo;
import com.obvivex.betalksdk.meet.controller.MeetSessionController;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.obvivex.betalksdk.meet.repo.MeetRepo;
import com.obvivex.betalksdk.notification.NotificationManager;

/**
 * The client delegate can be used to create all the repo/controller
 * objects. All modules of the current user can be retrieved through this
 * delegate class.
 *
 */

public class ChatClientDelegate {

    /**
     * Static, so one cached manager is shared by every instance of this class, not held per
     * delegate.
     */
    private static NotificationManager notificationManager = null;

    /**
     * Every factory method reads this delegate; nothing here replaces it after construction.
     */
    private com.belrazo.sdk.client.ChatClientDelegate mxChatClientDelegate;

    public ChatClientDelegate(com.belrazo.sdk.client.ChatClientDelegate mxChatClientDelegate) {
        this.mxChatClientDelegate = mxChatClientDelegate;
    }

    public CategoryRepo createCategoryRepo() {
        return new CategoryRepo(mxChatClientDelegate.createCategoryRepo());
    }

    /**
     * The chat is unwrapped with Chat.getChat before the wrapped delegate sees it, and the
     * resulting controller is wrapped again; the same unwrap, create and wrap pattern repeats in
     * the factory methods below that take a model.
     */
    public ChatController createChatController(Chat chat) {
        return new ChatController(mxChatClientDelegate.createChatController(Chat.getChat(chat)));
    }

    public ChatRepo createChatRepo() {
        return new ChatRepo(mxChatClientDelegate.createChatRepo());
    }

    public FileController createFileController(File file) {
        return new FileController(mxChatClientDelegate.createFileController(File.getFile(file)));
    }

    public FileRepo createFileRepo(Chat chat) {
        return new FileRepo(mxChatClientDelegate.createFileRepo(Chat.getChat(chat)));
    }

    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepo(mxChatClientDelegate.createFolderRepo(Chat.getChat(chat)));
    }

    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchController(mxChatClientDelegate.createGlobalSearchController());
    }

    public MeetRepo createMeetRepo() {
        return new MeetRepo(mxChatClientDelegate.createMeetRepo());
    }

    /**
     * Same pattern as the chat controller, unwrapping the session with MeetSession.getMeetSession.
     */
    public MeetSessionController createMeetSessionController(
            MeetSession meetSession) {
        return new MeetSessionController(mxChatClientDelegate.createMeetSessionController(MeetSession.getMeetSession(meetSession)));
    }

    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepo(mxChatClientDelegate.createMyTodoRepo());
    }

    public SignFileRepo createSignFileRepo(Chat chat) {
        return new SignFileRepo(mxChatClientDelegate.createSignFileRepo(Chat.getChat(chat)));
    }

    public TodoController createTodoController(Todo todo) {
        return new TodoController(mxChatClientDelegate.createTodoController(Todo.getTodo(todo)));
    }

    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepo(mxChatClientDelegate.createTodoRepo(Chat.getChat(chat)));
    }

    public UserRepo createUserRepo() {
        return new UserRepo(mxChatClientDelegate.createUserRepo());
    }

    public NotificationManager getNotificationManager() {
        // Only the first call wraps a manager; later calls on any instance return that cached
        // object, even one built from another delegate.
        if (notificationManager == null) {
            notificationManager = new NotificationManager(mxChatClientDelegate.getNotificationManager());
        }
        return notificationManager;
    }

    /**
     * Despite the get prefix, a new wrapper is created on every call, as in the two methods below.
     */
    public MentionsController getMentionsController() {
        return new MentionsController(mxChatClientDelegate.getMentionsController());
    }

    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesController(mxChatClientDelegate.getMyFavoritesController());
    }

    public MyTodosController getMyTodosController() {
        return new MyTodosController(mxChatClientDelegate.getMyTodosController());
    }
}
