/*
 * Hands the core SDK's interactors to the public SDK's repos and controllers. Seven user-wide
 * interactors sit in fields: each is built on its first request and then returned as the same
 * object on every later call. Two more come from their own classes' getInstance. The remaining
 * eight are constructed afresh on each call, so no two callers share one. The factory itself is a
 * single instance created eagerly.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;

/**
 * Where the SDK layer gets its interactors. The user-wide ones (the user's chats, categories,
 * contacts, teams, meets, call logs, login) are made once and shared, so a repo can register its
 * listener on one and clean the same one up later; the ones bound to one chat, file or user are
 * made new on each call.
 */
public final class InteractorFactory {

    /**
     * Built when the class loads, so getInstance needs no lock and always returns this same
     * object.
     */
    private static final InteractorFactory INSTANCE = new InteractorFactory();

    /**
     * Each of these fields starts null and is filled by its own make method on the first call;
     * nothing in this class resets one, so every later call gets the first object.
     */
    private LoginInteractor loginInteractor;
    private UserBindersInteractor userBindersInteractor;
    private UserCategoriesInteractor userCategoriesInteractor;
    private UserContactsInteractor userContactsInteractor;
    private UserTeamsInteractor userTeamsInteractor;
    private UserMeetsInteractor userMeetsInteractor;
    private UserCallLogsInteractor userCallLogsInteractor;

    private InteractorFactory() {
    }

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the factory, because two threads arriving together could otherwise both see
     * null and each build one, leaving two callers with different objects where a single shared
     * one is expected.
     */
    public synchronized LoginInteractor makeLoginInteractor() {
        if (loginInteractor == null) {
            loginInteractor = new LoginInteractorImpl();
        }
        return loginInteractor;
    }

    /**
     * Not cached here: the single instance is whatever MyProfileInteractorImpl.getInstance keeps,
     * so this method needs no lock.
     */
    public MyProfileInteractor makeMyProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * Returns the concrete class rather than an interface, taken from that class's own
     * getInstance.
     */
    public UserCapInteractorImpl makeUserCapInteractor() {
        return UserCapInteractorImpl.getInstance();
    }

    /**
     * Follows the same lazy, locked pattern as the login interactor; MeetRepoImpl uses this shared
     * object to look a meet's binder up by id.
     */
    public synchronized UserBindersInteractor makeUserBindersInteractor() {
        if (userBindersInteractor == null) {
            userBindersInteractor = new UserBindersInteractorImpl();
        }
        return userBindersInteractor;
    }

    public synchronized UserCategoriesInteractor makeUserCategoriesInteractor() {
        if (userCategoriesInteractor == null) {
            userCategoriesInteractor = new UserCategoriesInteractorImpl();
        }
        return userCategoriesInteractor;
    }

    public synchronized UserContactsInteractor makeUserContactsInteractor() {
        if (userContactsInteractor == null) {
            userContactsInteractor = new UserContactsInteractorImpl();
        }
        return userContactsInteractor;
    }

    public synchronized UserTeamsInteractor makeUserTeamsInteractor() {
        if (userTeamsInteractor == null) {
            userTeamsInteractor = new UserTeamsInteractorImpl();
        }
        return userTeamsInteractor;
    }

    public synchronized UserMeetsInteractor makeUserMeetsInteractor() {
        if (userMeetsInteractor == null) {
            userMeetsInteractor = new UserMeetsInteractorImpl();
        }
        return userMeetsInteractor;
    }

    public synchronized UserCallLogsInteractor makeUserCallLogsInteractor() {
        if (userCallLogsInteractor == null) {
            userCallLogsInteractor = new UserCallLogsInteractorImpl();
        }
        return userCallLogsInteractor;
    }

    /**
     * From here on, each call builds a new interactor, so callers never share its state or
     * listeners, and keeping the returned object is the caller's job.
     */
    public BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    public BinderFileFolderInteractor makeBinderFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    public BinderFlowInteractor makeBinderFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    public BinderTodoListInteractor makeBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    public FileImportInteractor makeFileImportInteractor() {
        return new FileImportInteractorImpl();
    }

    public MemberProfileInteractor makeMemberProfileInteractor() {
        return new MemberProfileInteractorImpl();
    }

    public MyTodoListInteractor makeMyTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    public TodoProfileInteractor makeTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }
}
