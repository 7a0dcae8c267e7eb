/*
 * Stand-in for the maker's core SDK (user binders interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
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

    void createBinder(String s, Interactor.Callback callback);

    void fetchUserBinder(String s, Interactor.Callback callback);

    void mute(UserBinder userBinder, boolean b, Interactor.Callback<Void> callback);

    void queryBinder(String s, Interactor.Callback<UserBinder> callback);

    void registerConnectionStatusCallback(Interactor.Callback<Integer> callback);

    void retrieveBinders(boolean b, Interactor.Callback callback);

    void retrieveConversations(InviteesVO inviteesVO, Interactor.Callback callback);

    void setNotificationLevel(UserBinder userBinder, int i, Interactor.Callback<Void> callback);

    void setOnUserBinderCallback(UserBindersInteractor.OnUserBinderCallback callback);

    void startConversation(InviteesVO inviteesVO, boolean b, Interactor.Callback callback);

    void subscribe(boolean b, Interactor.Callback<Collection<UserBinder>> callback);

    void queryMeet(String s, Interactor.Callback<UserBinder> callback);

    void acceptBinder(UserBinder userBinder, Interactor.Callback<Void> callback);

    void declineBinder(UserBinder userBinder, Interactor.Callback<Void> callback);

    void markBinderAsFavorite(UserBinder userBinder, boolean b, Interactor.Callback<Void> callback);
}
