/*
 * Stand-in for the maker's core SDK (user meets interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface UserMeetsInteractor extends Interactor {

    interface OnUserMeetCallback {
        void onMeetsCreated(List<UserBinder> list);

        void onMeetsUpdated(List<UserBinder> list);

        void onMeetsDeleted(List<UserBinder> list);
    }

    void setOnUserMeetCallback(OnUserMeetCallback callback);

    void subscribeMeets(Interactor.Callback<Collection<UserBinder>> callback);

    void subscribeMeets(long from, long to, Interactor.Callback<Collection<UserBinder>> callback);

    void scheduleMeet(String topic, long start, long end, String originalBinderId, String agenda, boolean recurring, String password, Interactor.Callback<UserBinder> callback);

    void updateMeet(UserBinder meet, String originalBinderId, String topic, long start, long end, String agenda, boolean recurring, String password, Interactor.Callback<UserBinder> callback);

    /** Same as above, keeping the meet's original binder (the SDK's topic and agenda edits). */
    void updateMeet(UserBinder meet, String topic, long start, long end, String agenda, boolean recurring, String password, Interactor.Callback<UserBinder> callback);

    void inviteToMeet(UserBinder meet, Object message, InviteesVO invitees, Interactor.Callback<Void> callback);

    void acceptMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void declineMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void deleteMeet(UserBinder meet, Interactor.Callback<UserBinder> callback);

    void cleanup();
}
