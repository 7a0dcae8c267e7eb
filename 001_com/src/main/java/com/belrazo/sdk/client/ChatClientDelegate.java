package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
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
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

public interface ChatClientDelegate {
    ChatRepo createChatRepo();

    CategoryRepo createCategoryRepo();

    FileRepo createFileRepo(Chat chat);

    FolderRepo createFolderRepo(Chat chat);

    MyTodoRepo createMyTodoRepo();

    TodoRepo createTodoRepo(Chat chat);

    MeetRepo createMeetRepo();

    SignFileRepo createSignFileRepo(Chat chat);

    UserRepo createUserRepo();

    ChatController createChatController(Chat chat);

    TodoController createTodoController(Todo todo);

    GlobalSearchController createGlobalSearchController();

    ChatSearchController createChatSearchController(Chat chat);

    FileController createFileController(File file);

    /**
     * In ChatClientDelegateImpl this may return a controller already registered for the live meet
     * rather than a new one built from the argument.
     */
    MeetSessionController createMeetSessionController(MeetSession meetSession);

    /**
     * In ChatClientDelegateImpl one manager is created on the first call, and its domains are
     * refreshed on every call.
     */
    NotificationManager getNotificationManager();

    MentionsController getMentionsController();

    MyFavoritesController getMyFavoritesController();

    MyTodosController getMyTodosController();
    
    MeetRingController createMeetRingController();

    /**
     * The implementation keeps a single listener, so each call replaces the previous one.
     */
    void setAuditCallback(EventListener<AuditEvent> listener);

    AppearanceManager getAppearanceManager();
}
