/*
 * Stand-in for the maker's core SDK (global search interactor); not the real SDK.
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

public interface GlobalSearchInteractor extends Interactor {

    void searchBinders(String s, int i, int i3, long l, long l5, int i6, Interactor.Callback callback);

    void searchBusinessContacts(String s, Interactor.Callback callback);

    void searchContacts(String s, Interactor.Callback callback);

    void searchTeams(String s, Interactor.Callback callback);
}
