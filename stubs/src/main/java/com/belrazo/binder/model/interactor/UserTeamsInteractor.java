/*
 * Stand-in for the maker's core SDK (user teams interactor); not the real SDK.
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

public interface UserTeamsInteractor extends Interactor {

    void cleanup();

    UserObject getContactByPhoneNum(String s);

    UserObject getContactByUserId(String s);

    void search(String s, Interactor.Callback callback);

    void subscribe(Interactor.Callback callback);
}
