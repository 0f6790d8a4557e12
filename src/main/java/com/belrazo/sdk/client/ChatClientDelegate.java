package com.belrazo.sdk.client;

import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

public interface ChatClientDelegate {
    ChatRepo createChatRepo();
    CategoryRepo createCategoryRepo();
    UserRepo createUserRepo();
    /**
     * Each chat-scoped repository gets the Chat it is bound to at creation; a repository for
     * another chat needs another call.
     */
    FileRepo createFileRepo(Chat chat);
    MyTodoRepo createMyTodoRepo();
    TodoRepo createTodoRepo(Chat chat);
    MeetRepo createMeetRepo();
    FolderRepo createFolderRepo(Chat chat);
    SignFileRepo createSignFileRepo(Chat chat);
    ChatController createChatController(Chat chat);
    TodoController createTodoController(Todo todo);
    GlobalSearchController createGlobalSearchController();
    FileController createFileController(File file);
    MeetSessionController createMeetSessionController(MeetSession meetSession);
    /**
     * The get-prefixed methods do not by their name promise a shared object: in
     * ChatClientDelegateImpl only the notification manager is reused, while the three controller
     * getters build a new instance on every call.
     */
    NotificationManager getNotificationManager();
    MentionsController getMentionsController();
    MyFavoritesController getMyFavoritesController();
    MyTodosController getMyTodosController();
}
