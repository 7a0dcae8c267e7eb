package com.belrazo.sdk.client.impl;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.SSLPinningUtil;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.impl.AppearanceManagerImpl;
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
import com.belrazo.sdk.chat.model.AuditEvent;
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
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

import org.apache.commons.lang3.StringUtils;

public class ChatClientDelegateImpl implements ChatClientDelegate {
    public static final String TAG = "ChatClientDelegateImpl";
    /**
     * Built when the class is initialised; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();
    /**
     * Null until the first getNotificationManager call, then reused by every later call.
     */
    private NotificationManagerImpl notificationManager;

    /**
     * Stored by setAuditCallback and handed back unchanged by getAuditEventListener; null until a
     * listener is set.
     */
    private EventListener auditEventListener;
    /**
     * When non-empty, this takes precedence over httpsDomain and wssDomain in
     * getNotificationManager.
     */
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;
    private LinkConfig linkConfig;
    /**
     * Holds "sha256/" followed by the result of signSHA256RSA on the link config's public key;
     * null until setLinkConfig computes it successfully.
     */
    private String sslPinSha256;
    /**
     * Null until the first getAppearanceManager call, then shared by all later calls.
     */
    private AppearanceManagerImpl appearanceManager;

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
        // Each call yields a separate FileRepoImpl, so two calls for the same chat do not share an
        // instance.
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
    public MeetRepo createMeetRepo() { return new MeetRepoImpl();}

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

    @Override
    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchControllerImpl(chat);
    }

    @Override
    public FileController createFileController(File file) {
        return new FileControllerImpl(file);
    }

    @Override
    public MeetSessionController createMeetSessionController(MeetSession meetSession) {
        // Reuse the controller already registered for the current meet, if any.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // When a controller is found, checkup() runs on it and it is returned as is, so the
        // meetSession argument is ignored in that case.
        if (controller!=null){
            controller.checkup();
        } else {
            // Nothing is registered under the current meet id, so a controller is built from the
            // given session.
            controller = new MeetSessionControllerImpl(meetSession);
        }
        return controller;
    }

    @Override
    public NotificationManager getNotificationManager() {
        // The notification manager is only assigned inside this class-level lock, so concurrent
        // first calls create just one manager.
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }

            // A non-empty baseDomain wins and is pushed only when it differs from the manager's.
            // Otherwise the https/wss pair is pushed if either half differs. For example, with
            // baseDomain null, httpsDomain "a", wssDomain "b" and the manager holding "a" and "c",
            // setDomain("a", "b") is called.
            boolean empty = StringUtils.isEmpty(this.getBaseDomain());
            if (!empty) {
                if (!StringUtils.equals(notificationManager.getBaseDomain(), this.getBaseDomain())) {
                    notificationManager.setBaseDomain(this.getBaseDomain());
                }
            } else if (!StringUtils.equals(notificationManager.getHttpsDomain(), httpsDomain) || !StringUtils.equals(notificationManager.getWssDomain(), wssDomain)) {
                notificationManager.setDomain(httpsDomain, wssDomain);
            }

            return notificationManager;
        }
    }

    @Override
    public MentionsController getMentionsController() {
        // Despite the get prefix, this returns a new instance on every call, as do the two methods
        // after it.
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

    @Override
    public MeetRingController createMeetRingController() {
        return new MeetRingControllerImpl();
    }

    @Override
    public void setAuditCallback(EventListener<AuditEvent> listener) {
        this.auditEventListener = listener;
    }

    @Override
    public AppearanceManager getAppearanceManager() {
        // This uses the same class-level monitor as getNotificationManager, so the two lazy
        // initialisers never run at the same time.
        synchronized (ChatClientDelegateImpl.class) {
            if (appearanceManager == null) {
                appearanceManager = new AppearanceManagerImpl();
            }

            return appearanceManager;
        }
    }

    public EventListener<AuditEvent> getAuditEventListener() {
        return auditEventListener;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    /**
     * This changes only this field; the notification manager sees the new value at its next
     * getNotificationManager call.
     */
    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    /**
     * Both halves are replaced together and are consulted by getNotificationManager only while
     * baseDomain is empty.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public LinkConfig getLinkConfig() {
        return this.linkConfig;
    }
    public void setLinkConfig(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;
        // The pin is recomputed only when both the config and its public key are non-null. If
        // signSHA256RSA throws, the error is printed and not rethrown, and the config assigned
        // above stays stored.
        if (this.linkConfig != null){
            if (this.linkConfig.getPublicKey() != null){
                try {
                    this.sslPinSha256 = "sha256/"+ SSLPinningUtil.signSHA256RSA(this.linkConfig.getPublicKey());
                }catch (Exception error){
                    error.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns the pin built by setLinkConfig, or null before any successful computation.
     */
    public String getSSLPinSHA256RASString(){
        return this.sslPinSha256;
    }
}
