/*
 * Adapts the user-category interactor from InteractorFactory to the SDK's CategoryRepo. Each
 * operation asks the factory for an interactor, turns an SDK Category into its UserCategory by
 * casting to CategoryImpl, and answers through the caller's ApiCallback. Incoming UserCategory
 * lists, from a fetch or from pushed create, update and delete events, pass through
 * onCategoriesLoaded to become CategoryImpl wrappers. Every error path logs the raw code and
 * message, maps the code to an SDK code and looks up the message from that mapped code. The class
 * keeps no state besides TAG, so listener registration and cleanup go entirely through the
 * interactor.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepoImpl implements CategoryRepo {

    private static final String TAG = "CategoryRepoImpl";

    /**
     * Wraps each UserCategory in a CategoryImpl in input order, so two user categories give a list
     * of two CategoryImpl. A null input yields a new empty list rather than null, so listeners and
     * the fetch callback always receive a list.
     */
    private List<Category> onCategoriesLoaded(List<UserCategory> userCategories) {
        List<Category> categories = new ArrayList<>();
        if (userCategories == null) {
            return categories;
        }
        for (UserCategory userCategory : userCategories) {
            categories.add(new CategoryImpl(userCategory));
        }
        return categories;
    }

    /**
     * A non-null listener initialises the interactor with a callback that converts each pushed
     * batch and forwards it to onCreated, onUpdated or onDeleted. Passing null instead calls
     * cleanup on a factory-made interactor, which is how cleanup() detaches.
     */
    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Category> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);

        if (listener != null) {
            // Setup interactor
            InteractorFactory.getInstance().makeUserCategoriesInteractor()
                    .init(new UserCategoriesInteractor.OnUserCategoryCallback() {
                @Override
                public void onUserCategoriesCreated(List<UserCategory> userCategories) {
                    Log.i(TAG, "CategoryEventListener onCategoriesCreated()");
                    listener.onCreated(onCategoriesLoaded(userCategories));
                }

                @Override
                public void onUserCategoriesUpdated(List<UserCategory> userCategories) {
                    Log.i(TAG, "CategoryEventListener onCategoriesUpdated()");
                    listener.onUpdated(onCategoriesLoaded(userCategories));
                }

                @Override
                public void onUserCategoriesDeleted(List<UserCategory> userCategories) {
                    Log.i(TAG, "CategoryEventListener onCategoriesDeleted()");
                    listener.onDeleted(onCategoriesLoaded(userCategories));
                }
            });
        } else {
            // Cleanup interactor
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
    }

    @Override
    public List<Category> getList() {
        // Always throws: the list is delivered only through the callback of fetchCategories.
        throw new UnsupportedOperationException("Use API fetchCategories() instead.");
    }

    @Override
    public void deleteCategory(Category category, final ApiCallback<Void> callback) {
        // category.getName() is read first, so a null category throws here; a Category that is not
        // a CategoryImpl fails on the cast below with ClassCastException.
        Log.i(TAG, "deleteCategory() called with category = {}, callback = {}",
                category.getName(), callback);

        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();

        InteractorFactory.getInstance().makeUserCategoriesInteractor()
                .deleteCategory(userCategory, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "deleteCategory() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "deleteCategory() failed with errorCode = {}, errorMessage = {}",
                        errCode, errMsg);
                // The code is mapped first and the message is then looked up from the mapped SDK
                // code, so the interactor's own errMsg reaches only the log.
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void fetchCategories(final ApiCallback<List<Category>> callback) {
        Log.i(TAG, "getCategories() called");

        // Filled when the subscription reports back; a null result still completes the callback
        // with an empty list.
        final ArrayList<Category> results = new ArrayList<>();

        InteractorFactory.getInstance().makeUserCategoriesInteractor()
                .subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> result) {
                Log.i(TAG, "getCategories() success");
                results.addAll(onCategoriesLoaded(result));
                callback.onCompleted(results);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getCategories() failed with errorCode = {}, errorMessage = {}",
                        errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        // Cleans up a factory-made interactor if the factory returns one;
        // setOnChangedListener(null) then runs its own cleanup call on the listener side.
        if (InteractorFactory.getInstance().makeUserCategoriesInteractor() != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
        setOnChangedListener(null);
    }

    @Override
    public void createCategory(String name, final ApiCallback<Category> callback) {
        Log.i(TAG, "createCategory() called with name = {}, callback = {}", name, callback);

        InteractorFactory.getInstance().makeUserCategoriesInteractor()
                .createCategory(name, new Interactor.Callback<UserCategory>() {
            @Override
            public void onCompleted(UserCategory result) {
                Log.i(TAG, "createCategory() success.");
                // The created UserCategory is wrapped directly, without going through
                // onCategoriesLoaded.
                callback.onCompleted(new CategoryImpl(result));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "createCategory() failed with errorCode = {}, errorMessage = {}",
                        errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void updateCategoryName(Category category,
                                   String name,
                                   final ApiCallback<Void> callback) {
        Log.i(TAG, "updateCategoryName() called with new name = {}, callback = {}", name, callback);

        // Same CategoryImpl cast as deleteCategory; the new name goes to the interactor with the
        // existing UserCategory, and success reports null.
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();

        InteractorFactory.getInstance().makeUserCategoriesInteractor()
                .updateCategory(userCategory, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "updateCategoryName() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "updateCategoryName() failed with errorCode = {}, errorMessage = {}",
                        errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }
}
