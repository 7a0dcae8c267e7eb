/*
 * Stand-in for the maker's core SDK (user contacts interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface UserContactsInteractor extends Interactor {

    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> list);

        void onContactsUpdated(List<UserContact> list);

        void onContactsDeleted(List<UserContact> list);
    }

    void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback);

    void cleanup();

    UserObject getContactByPhoneNum(String phone);

    UserObject getContactByUserId(String userId);

    void init(MxBinderSdk sdk, UserContactsInteractor.OnUserContactCallback callback);

    void search(String text, Interactor.Callback callback);

    void subscribe(Interactor.Callback callback);
}
