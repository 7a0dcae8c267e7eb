/*
 * Stand-in for the maker's core SDK (user categories interactor); not the real SDK.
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

public interface UserCategoriesInteractor extends Interactor {

    interface OnUserCategoryCallback {
        void onUserCategoriesCreated(List<UserCategory> list);

        void onUserCategoriesUpdated(List<UserCategory> list);

        void onUserCategoriesDeleted(List<UserCategory> list);
    }

    void assignToCategory(UserBinder userBinder, UserCategory userCategory, Interactor.Callback callback);

    void cleanup();

    void createCategory(String s, Interactor.Callback callback);

    void deleteCategory(UserCategory userCategory, Interactor.Callback<Void> callback);

    void init(UserBindersInteractor.OnUserBinderCallback callback);

    void subscribeCategories(Interactor.Callback<List<UserCategory>> callback);

    void updateCategory(UserCategory userCategory, String s, Interactor.Callback<Void> callback);

    void init(Object o);

    void retrieveBinders(UserCategory userCategory, Interactor.Callback<List<UserBinder>> callback);
}
