/*
 * Stand-in for the maker's core SDK (org (business group) interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BizGroupInteractor extends Interactor {

    void searchGroupMembers(Object group, String keyword, int offset, int count, Interactor.Callback<List<BizGroupMember>> callback);
}
