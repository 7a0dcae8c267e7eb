/*
 * Loads the user's binders, filters them for display, and on completion assigns the chosen ones to
 * a category, creating that category first when a topic was set. The expected order is initialize,
 * optional setTopic, onViewCreate (which stores the view and starts loading), onCompleted, then
 * onViewDestroy and cleanup. Every view call is guarded because the view can be detached while
 * interactor callbacks are still pending. pendingCount tracks the assignment callbacks that have
 * not yet returned, so the view closes only after all of them report back.
 */
package app.category;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.shelf.CategoryAddBindersPresenter;
import com.belrazo.binder.ui.shelf.CategoryAddBindersView;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CategoryAddBindersPresenterImpl implements CategoryAddBindersPresenter {
    private static final String TAG = "c";

    private UserBindersInteractor bindersInteractor;
    private UserCategoriesInteractor categoriesInteractor;
    private CategoryAddBindersView view;
    private UserCategory category = null;
    private String topic = null;
    /**
     * Count of assignment callbacks still outstanding; done runs when it drops to 0.
     */
    private int pendingCount = 0;

    /**
     * Does nothing once cleanup has cleared the interactor.
     */
    private void loadBinders() {
        if (bindersInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            bindersInteractor.retrieveBinders(true, new Interactor.Callback() {
                public void onBindersRetrieved(Collection entities) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    showBinders(new ArrayList(entities));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // On error, only the spinner is hidden; the list keeps whatever it showed
                    // before.
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                // The generic callback forwards here, so the entity must be a Collection of
                // UserBinder.
                @Override
                public void onCompleted(Object entity) {
                    onBindersRetrieved((Collection) entity);
                }
            });
        }
    }

    /**
     * Drops conversations with exactly two members. When a category is set, it also drops binders
     * already in that category, so the list offers only binders that can still be added.
     */
    private void showBinders(List binderList) {
        List list = new ArrayList();
        for (UserBinder binder : (List<UserBinder>) binderList) {
            // Skip one-to-one conversations
            if (binder.isConversation() && binder.getMemberCount() == 2) {
                continue;
            }

            UserCategory binderCategory = binder.getCategory();
            if (category != null) {
                if (!UserCategoryUtil.isSameCategory(category, binderCategory)) {
                    list.add(binder);
                }
            } else {
                list.add(binder);
            }
        }

        if (view != null) {
            view.setItems(list);
        }
    }

    /**
     * The new category from the callback is what gets assigned, not the category field. On error,
     * nothing is assigned and the view stays open.
     */
    private void createCategoryThenAssign(String name, final List list) {
        if (categoriesInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            categoriesInteractor.createCategory(name, new Interactor.Callback() {
                public void onCategoryCreated(UserCategory category) {
                    Log.i(TAG, "createCategory() success");
                    if (view != null) {
                        // The spinner is hidden here and shown again at once by
                        // assignBindersToCategory.
                        view.hideProgress();
                    }

                    assignBindersToCategory(category, list);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createCategory(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(Object entity) {
                    onCategoryCreated((UserCategory) entity);
                }
            });
        }
    }

    @Override
    public void initialize(UserCategory category) {
        Log.d(TAG, "initialize()");
        this.category = category;
        this.bindersInteractor = new UserBindersInteractorImpl();
        this.categoriesInteractor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(CategoryAddBindersView view) {
        Log.d(TAG, "onViewCreate()");
        this.view = view;
        loadBinders();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }
        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }
        category = null;
    }

    /**
     * A non-empty topic takes precedence over the category given to initialize.
     */
    @Override
    public void onCompleted(List list) {
        if (!TextUtils.isEmpty(topic)) {
            createCategoryThenAssign(topic, list);
        } else {
            assignBindersToCategory(category, list);
        }
    }

    /**
     * No category, no selection, or an interactor already cleaned up: the view closes at once
     * instead of waiting for callbacks that will never come.
     */
    public void assignBindersToCategory(UserCategory category, List list) {

        if (categoriesInteractor == null || category == null || list == null || list.isEmpty()) {
            if (view != null) {
                view.close();
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // Set before any request is issued, and decremented by both success and error. For
        // example, with 3 binders the count goes 3, 2, 1, 0, and the third callback to return
        // calls done.
        pendingCount = list.size();
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            UserBinder binder = (UserBinder) iterator.next();
            // All assignment requests are issued together in this loop rather than one after
            // another.
            categoriesInteractor.assignToCategory(binder, category, new Interactor.Callback() {
                public void onAssigned(Void v) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        done();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed assignment is only logged; it still counts toward completion, so
                    // the view closes anyway.
                    Log.e(TAG, "Error Set Category errorCode {} message {}", errorCode, errorMessage);
                    pendingCount--;
                    if (pendingCount == 0) {
                        done();
                    }
                }

                @Override
                public void onCompleted(Object entity) {
                    onAssigned((Void) entity);
                }
            });
        }
    }

    /**
     * Resets the counter and closes the view; if the view has already been detached, only the
     * reset takes effect.
     */
    public void done() {
        if (view != null) {
            view.hideProgress();
        }

        pendingCount = 0;
        if (view != null) {
            view.close();
        }
    }

    @Override
    public void setTopic(String topic) {
        this.topic = topic;
    }
}
