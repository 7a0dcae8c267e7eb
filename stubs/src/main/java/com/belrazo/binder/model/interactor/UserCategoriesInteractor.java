/*
 * Stand-in for the maker's core SDK (user categories interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface UserCategoriesInteractor extends Interactor {

    interface OnUserCategoryCallback {
        void onUserCategoriesCreated(List<UserCategory> list);

        void onUserCategoriesUpdated(List<UserCategory> list);

        void onUserCategoriesDeleted(List<UserCategory> list);
    }

    void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback callback);

    void cleanup();

    void createCategory(String name, Interactor.Callback callback);

    void deleteCategory(UserCategory category, Interactor.Callback<Void> callback);

    void init(UserBindersInteractor.OnUserBinderCallback callback);

    void subscribeCategories(Interactor.Callback<List<UserCategory>> callback);

    void updateCategory(UserCategory category, String name, Interactor.Callback<Void> callback);

    void init(Object callback);

    void retrieveBinders(UserCategory category, Interactor.Callback<List<UserBinder>> callback);
}
