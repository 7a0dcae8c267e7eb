/*
 * Stand-in for the maker's core SDK (user contacts interactor); not the real SDK.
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

public interface UserContactsInteractor extends Interactor {

    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> list);

        void onContactsUpdated(List<UserContact> list);

        void onContactsDeleted(List<UserContact> list);
    }

    void addContactWithUserId(String s, Interactor.Callback<UserContact> callback);

    void cleanup();

    UserObject getContactByPhoneNum(String s);

    UserObject getContactByUserId(String s);

    void init(MxBinderSdk mxBinderSdk, UserContactsInteractor.OnUserContactCallback callback);

    void search(String s, Interactor.Callback callback);

    void subscribe(Interactor.Callback callback);
}
