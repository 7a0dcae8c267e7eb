/*
 * Stand-in for the maker's core SDK (user binders interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface UserBindersInteractor extends Interactor {

    interface OnUserBinderCallback {
        void onUserBindersCreated(List<UserBinder> list);

        void onUserBindersUpdated(List<UserBinder> list);

        void onUserBindersDeleted(List<UserBinder> list);
    }

    void cleanup();

    void createBinder(String name, Interactor.Callback callback);

    void fetchUserBinder(String binderId, Interactor.Callback callback);

    void mute(UserBinder binder, boolean mute, Interactor.Callback<Void> callback);

    void queryBinder(String binderId, Interactor.Callback<UserBinder> callback);

    void registerConnectionStatusCallback(Interactor.Callback<Integer> callback);

    void retrieveBinders(boolean meetsToo, Interactor.Callback callback);

    void retrieveConversations(InviteesVO invitees, Interactor.Callback callback);

    void setNotificationLevel(UserBinder binder, int level, Interactor.Callback<Void> callback);

    void setOnUserBinderCallback(UserBindersInteractor.OnUserBinderCallback callback);

    void startConversation(InviteesVO invitees, boolean reuse, Interactor.Callback callback);

    void subscribe(boolean meetsToo, Interactor.Callback<Collection<UserBinder>> callback);

    void queryMeet(String meetKey, Interactor.Callback<UserBinder> callback);

    void acceptBinder(UserBinder binder, Interactor.Callback<Void> callback);

    void declineBinder(UserBinder binder, Interactor.Callback<Void> callback);

    void markBinderAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback);
}
