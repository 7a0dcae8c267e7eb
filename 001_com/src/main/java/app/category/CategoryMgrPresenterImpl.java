/*
 * Connects a CategoryMgrView to a UserCategoriesInteractor. initialize creates the interactor,
 * onViewCreate stores the view and subscribes to categories, and each loaded list has team,
 * organization and default categories removed before the view shows it. Rename and delete show
 * progress, call the interactor, hide progress whether the call succeeds or fails, and reload the
 * list after a success. The view is cleared in onViewDestroy, so every callback checks it. cleanup
 * releases the interactor, after which every operation does nothing.
 */
package app.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.shelf.CategoryMgrPresenter;
import com.belrazo.binder.ui.shelf.CategoryMgrView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link CategoryMgrPresenter}
 */
public class CategoryMgrPresenterImpl implements CategoryMgrPresenter {

    private static final String TAG = "f";

    /**
     * Set in initialize and cleared in cleanup. While it is null, loading, renaming and deleting
     * do nothing.
     */
    private UserCategoriesInteractor interactor;

    /**
     * Non-null only between onViewCreate and onViewDestroy.
     */
    private CategoryMgrView view;

    @Override
    public void initialize(Void param) {
        Log.d(TAG, "initialize()");
        interactor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(CategoryMgrView view) {
        Log.d(TAG, "onViewCreate()");
        this.view = view;
        loadCategories();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * Opens a new subscription each time it is called: once on view creation and again after each
     * successful rename or delete.
     */
    private void loadCategories() {
        if (interactor != null) {
            interactor.subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
                @Override
                public void onCompleted(List<UserCategory> models) {
                    onSubscribed(models);
                }

                public void onSubscribed(List<UserCategory> models) {
                    // Keeps only ordinary categories. For example, a list flagged [default, none,
                    // org, team] becomes one item.
                    List<UserCategory> categories = new ArrayList();
                    for (UserCategory category: models) {
                        if (category.isTeam() || category.isOrg() || category.isDefault()) {
                            continue;
                        }
                        categories.add(category);
                    }

                    // Results that arrive after the view is destroyed are dropped.
                    if (view != null) {
                        view.setListItems(categories);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode,
                            errorMessage);
                }

            });
        }
    }

    @Override
    public void renameCategory(UserCategory category, String newName) {
        if (interactor != null) {
            if (view != null) {
                // Progress appears before the request, and both callbacks hide it.
                view.showProgress();
            }
            interactor.updateCategory(category, newName, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void models) {
                    onRenamed(models);
                }

                public void onRenamed(Void model) {
                    Log.i(TAG, "updateCategoryName() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Reloads the whole list so that the new name shows up.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateCategoryName(), errorCode={}, message={}", errorCode,
                            errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

            });
        }
    }

    @Override
    public void deleteCategory(UserCategory category) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.deleteCategory(category, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void models) {
                    onDeleted(models);
                }

                public void onDeleted(Void model) {
                    Log.i(TAG, "deleteCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Reloads so that the deleted category disappears from the list.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteCategory(), errorCode={}, message={}", errorCode,
                            errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

            });
        }
    }
}
