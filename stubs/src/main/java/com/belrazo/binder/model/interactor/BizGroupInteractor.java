/*
 * Stand-in for the maker's core SDK (org (business group) interactor); not the real SDK.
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

public interface BizGroupInteractor extends Interactor {

    void searchGroupMembers(Object o, String s, int i, int i4, Interactor.Callback<List<BizGroupMember>> callback);
}
