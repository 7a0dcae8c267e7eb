/*
 * Stand-in for the maker's core SDK (member profile interactor); not the real SDK.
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

public interface MemberProfileInteractor extends Interactor {

    void cleanup();

    void fetchSharedBinders(Interactor.Callback callback);

    void init(MxBinderSdk mxBinderSdk, UserObject userObject);

    void lookupEmailStatus(Interactor.Callback<Integer> callback);

    void removeContact(Interactor.Callback<UserObject> callback);
}
