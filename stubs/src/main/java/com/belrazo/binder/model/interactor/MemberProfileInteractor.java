/*
 * Stand-in for the maker's core SDK (member profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.binder.model.entity.*;

public interface MemberProfileInteractor extends Interactor {

    void cleanup();

    void fetchSharedBinders(Interactor.Callback callback);

    void init(MxBinderSdk sdk, UserObject user);

    void lookupEmailStatus(Interactor.Callback<Integer> callback);

    void removeContact(Interactor.Callback<UserObject> callback);
}
