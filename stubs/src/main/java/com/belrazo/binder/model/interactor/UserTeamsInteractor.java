/*
 * Stand-in for the maker's core SDK (user teams interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

public interface UserTeamsInteractor extends Interactor {

    void cleanup();

    UserObject getContactByPhoneNum(String phone);

    UserObject getContactByUserId(String userId);

    void search(String text, Interactor.Callback callback);

    void subscribe(Interactor.Callback callback);
}
