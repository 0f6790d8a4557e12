/*
 * A process-wide singleton that implements the client delegate. Most factory methods build a fresh
 * implementation on each call, passing through the model object they were given. The meet session
 * controller reuses one already registered for the live meet, and the notification manager is
 * created once and kept. The domain fields set through setBaseDomain or setDomain are pushed into
 * that manager each time getNotificationManager is called, so a domain change takes effect on the
 * next call. A non-empty base domain wins over the https/wss pair.
 */
package com.belrazo.sdk.client.impl;

import android.content.Context;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.FileControllerImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.SignFileRepoImpl;
import com.belrazo.sdk.chat.impl.TodoControllerImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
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
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

import org.apache.commons.lang3.StringUtils;

public class ChatClientDelegateImpl implements ChatClientDelegate {
    public static final String TAG = ChatClientDelegateImpl.class.getSimpleName();
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it, so every caller shares the same domain fields and notification manager.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();
    /**
     * Null until the first getNotificationManager call, then kept and reused; it is read and
     * assigned only under the class lock.
     */
    private NotificationManagerImpl notificationManager;
    private String baseDomain;
    /**
     * httpsDomain and wssDomain are used only while baseDomain is null or empty.
     */
    private String httpsDomain;
    private String wssDomain;

    private ChatClientDelegateImpl() {
    }

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    @Override
    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    @Override
    public FileRepo createFileRepo(Chat chat) {
        return new FileRepoImpl(chat);
    }

    @Override
    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepoImpl(chat);
    }

    @Override
    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    @Override
    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepoImpl(chat);
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public SignFileRepo createSignFileRepo(Chat chat) {
        return new SignFileRepoImpl(chat);
    }

    @Override
    public UserRepo createUserRepo() {
        return new UserRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        return new ChatControllerImpl(chat);
    }

    @Override
    public TodoController createTodoController(Todo todo) {
        return new TodoControllerImpl(todo);
    }

    @Override
    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchControllerImpl();
    }

    /**
     * Not part of ChatClientDelegate, so callers need this concrete type to reach it.
     */
    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchControllerImpl(chat);
    }

    @Override
    public FileController createFileController(File file) {
        return new FileControllerImpl(file);
    }

    @Override
    public MeetSessionController createMeetSessionController(MeetSession meetSession) {
        // Looks for a controller stored in ActionListenerManager under the current live meet's id
        // and the key "MeetSessionController", so an active session keeps one controller. The cast
        // expects that entry to be a MeetSessionControllerImpl.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController == null) { //create it when it is not actived
            // The meetSession argument is used only here; when a controller was found, it is
            // returned as it is.
            meetSessionController = new MeetSessionControllerImpl(meetSession);
        }
        return meetSessionController;
    }

    @Override
    public NotificationManager getNotificationManager() {
        // Holding the class lock across creation and domain sync means two threads cannot create
        // two managers or interleave their domain updates.
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }
            // Example: with baseDomain "chat.example.org", the manager gets setBaseDomain only if
            // its own base domain differs, and the https/wss pair is not pushed.
            if (!StringUtils.isEmpty(getBaseDomain())) {
                if (!StringUtils.equals(notificationManager.getBaseDomain(), getBaseDomain())) {
                    notificationManager.setBaseDomain(getBaseDomain());
                }
            } else if (!StringUtils.equals(notificationManager.getHttpsDomain(), httpsDomain) || !StringUtils.equals(notificationManager.getWssDomain(), wssDomain)) {
                notificationManager.setDomain(httpsDomain, wssDomain);
            }
        }
        return notificationManager;
    }

    @Override
    public MentionsController getMentionsController() {
        // A new controller on each call; state held in one instance is not shared with the next.
        return new MentionsControllerImpl();
    }

    @Override
    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesControllerImpl();
    }

    @Override
    public MyTodosController getMyTodosController() {
        return new MyTodosControllerImpl();
    }

    private String getBaseDomain() {
        return baseDomain;
    }

    /**
     * Sets the platform base domain URL.
     * @param baseDomain BaseDomain URL
     */
    public void setBaseDomain(String baseDomain) {
        //if the service is running, we need to restart it to let the domain to be effective.
        if (isRemoteServiceRunning(ApplicationDelegate.getContext())){
            // The argument is dereferenced here, so it must be non-null while the remote service
            // runs. A restart happens only when the value actually changes. It passes the new base
            // domain and nulls for the https/wss pair.
            if (!baseDomain.equals(this.baseDomain)) {
                ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null,
                        baseDomain, null, null);
            }
        }
        // Stored whether or not the service was running; getNotificationManager picks it up on its
        // next call.
        this.baseDomain = baseDomain;
    }

    /**
     * Set the URLs manually to https and wss.
     * @param httpsDomain https domain URL
     * @param wssDomain wss domain URL
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        //if the service is running, we need to restart it to let the domain to be effective.
        if (isRemoteServiceRunning(ApplicationDelegate.getContext())){
            // A change to either URL is enough to restart the service. Both arguments must be
            // non-null here while the service runs.
            if (!httpsDomain.equals(this.httpsDomain)
                    || !wssDomain.equals(this.wssDomain)) {
                ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null, null,
                        httpsDomain, wssDomain);
            }
        }
        // Setting the pair does not clear baseDomain, so the pair reaches the notification manager
        // only if baseDomain is null or empty.
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    private boolean isRemoteServiceRunning(Context context) {
        // Both setters call this before deciding whether a restart is needed.
        return AndroidUtils.isRemoteServiceRunning(context);
    }
}
