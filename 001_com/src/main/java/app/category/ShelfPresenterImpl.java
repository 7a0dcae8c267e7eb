/*
 * Builds and keeps up to date the list of shelf rows shown by a ShelfView. The call order matters:
 * initialize creates the interactors, and onViewCreate starts loadCategories. When that load
 * completes it builds shelfItems with Favorites and Conversations in front, then calls
 * loadBinders, which registers for binder changes and sorts the binders into the rows. Later
 * binder and category callbacks edit the same shelfItems list, several of them while locked on it,
 * and push it to the view again. An ActionEvent from the bus can assign the binder set through
 * setTargetBinder to a chosen category. cleanup releases the interactors and unregisters from the
 * bus.
 */
package app.category;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.shelf.ShelfPresenter;
import com.belrazo.binder.ui.shelf.ShelfView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import app.binder.share.ShelfCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Category Shelf presenter
 * 
 */
public class ShelfPresenterImpl implements ShelfPresenter, UserBindersInteractor.OnUserBinderCallback,
        UserCategoriesInteractor.OnUserCategoryCallback {
    private static final String TAG = "i";

    /**
     * Null after onViewDestroy; every push to the view checks this first.
     */
    private ShelfView shelfView;
    private UserBindersInteractor binderInteractor;
    private UserCategoriesInteractor categoryInteractor;
    /**
     * Null until the first category load completes; most callbacks return early while it is null.
     */
    private List<ShelfCategory> shelfItems = null;

    @Override
    public void initialize(Void unused) {
        Log.d(TAG, "initialize()");
        // Needed for onSubscribeEvent to receive ActionEvents; cleanup unregisters.
        BusProvider.getInstance().register(this);
        binderInteractor = new UserBindersInteractorImpl();
        categoryInteractor = new UserCategoriesInteractorImpl();
        // As an Object: this presenter is also a binder callback, and that overload would take
        // only the binder half, so no category change would reach it.
        categoryInteractor.init((Object) this);
    }

    /**
     * Adds the binder to the matching rows in list order, so Favorites and Conversations, which
     * sit in front, are checked first. Favorites does not end the loop, but Conversations and the
     * binder's own category do. A favorite binder in category "Work" goes to Favorites and Work. A
     * favorite two-member conversation goes to Favorites and Conversations, never to its category.
     * A binder that matches no row is not placed. It is called from distributeBinders with the
     * lock held.
     */
    private void addBinder(UserBinder binder) {
        if (shelfItems == null)
            return;

        for (ShelfCategory category : shelfItems) {
            // put binder to the Favorites
            if (binder.isFavorite() && category.getType() == ShelfCategory.TYPE_FAVORITES) {
                category.getBinders().add(binder);
            }

            // put binder to the Conversations
            if (binder.isConversation() && binder.getMemberCount() == 2 && category.getType() == ShelfCategory.TYPE_CONVERSATIONS) {
                category.getBinders().add(binder);
                return;
            }

            // put binder into its category
            if ((category.getType() == ShelfCategory.TYPE_DEFAULT || category.getType() == ShelfCategory.TYPE_CATEGORY)
                    && UserCategoryUtil.isSameCategory(binder.getCategory(), category.getCategory())) {
                category.getBinders().add(binder);
                return;
            }
        }
    }

    /**
     * In each row, only the first matching entry is removed (break). A binder that sits in both
     * Favorites and its category is still taken out of both rows.
     */
    private void removeBinder(UserBinder binder) {
        synchronized (shelfItems) {
            if (shelfItems == null)
                return;

            for (ShelfCategory category : shelfItems) {

                List<UserBinder> binders = category.getBinders();
                if (binders == null)
                    continue;

                Iterator<UserBinder> it = binders.iterator();
                while (it.hasNext()) {
                    UserBinder row = it.next();
                    if (BinderUtil.isSameUserBinder(binder, row)) {
                        it.remove();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Each completion builds shelfItems again from scratch. Binders placed before are dropped and
     * come back through loadBinders.
     */
    private void loadCategories() {
        categoryInteractor.subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> categories) {
                // reset the items
                shelfItems = new ArrayList<ShelfCategory>();
                synchronized (shelfItems) {
                    // insert Favorites and Conversation
                    ShelfCategory favorites = ShelfCategory.favorites();
                    shelfItems.add(favorites);
                    ShelfCategory conversations = ShelfCategory.conversations();
                    shelfItems.add(conversations);

                    // append other categories
                    for (UserCategory category : categories) {
                        ShelfCategory catItem = null;
                        // Team and organization categories are skipped unless includeTeamAndOrg is
                        // set, and it starts false.
                        if (!category.isTeam() && !category.isOrg()) {
                            catItem = ShelfCategory.forCategory(category);
                        } else {
                            if (!includeTeamAndOrg)
                                continue;
                            catItem = ShelfCategory.forCategory(category);
                        }
                        shelfItems.add(catItem);
                    }
                }
                // The binders go into these items, so they load only now.
                loadBinders();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void loadBinders() {
        if (binderInteractor != null) {
            // Binder changes are heard only from here on, once there are items to put them in.
            binderInteractor.setOnUserBinderCallback(this);
            // The Collection is copied into a List because distributeBinders and addBinder work on
            // Lists.
            binderInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {

                @Override
                public void onCompleted(Collection<UserBinder> binders) {
                    List<UserBinder> result = new ArrayList<UserBinder>(binders);
                    distributeBinders(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Places the binders while locked, then drops an empty Favorites or Conversations row, then
     * starts the binder loads for team and org rows. The view is updated after the lock is
     * released. The removals are flagged and done after the scan, so the list is not changed while
     * the for-each runs over it. Example: if no binder is a favorite, the Favorites row is
     * removed; a later favorite binder puts it back at index 0.
     */
    private void distributeBinders(List<UserBinder> binders) {
        synchronized (shelfItems) {
            boolean removeFavorites = false;
            boolean removeConversations = false;

            for (UserBinder binder : binders) {
                // Favorites may have been dropped earlier while empty; bring it back first.
                if (binder.isFavorite() && !shelfItems.contains(ShelfCategory.FAVORITES))
                    shelfItems.add(0, ShelfCategory.favorites());
                addBinder(binder);
            }

            for (ShelfCategory category : shelfItems) {
                if (category.getType() == ShelfCategory.TYPE_FAVORITES) {
                    if (category.getBinders().isEmpty())
                        removeFavorites = true;
                } else if (category.getType() == ShelfCategory.TYPE_CONVERSATIONS) {
                    if (category.getBinders().isEmpty())
                        removeConversations = true;
                } else if (category.getType() == ShelfCategory.TYPE_TEAM || category.getType() == ShelfCategory.TYPE_ORG) {
                    // This load runs in the background: its callback fills the row's list in
                    // place, and no setItems follows from it.
                    loadCategoryBinders(category);
                }
            }

            if (removeFavorites) {
                shelfItems.remove(ShelfCategory.FAVORITES);
            }

            if (removeConversations) {
                shelfItems.remove(ShelfCategory.CONVERSATIONS);
            }
        }
        if (shelfView != null) {
            shelfView.setItems(shelfItems);
        }
    }

    private void loadCategoryBinders(final ShelfCategory category) {
        categoryInteractor.retrieveBinders(category.getCategory(), new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                // Clearing first makes the result replace the row's binders rather than add to
                // them.
                category.getBinders().clear();
                category.getBinders().addAll(binders);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // The interactors are set to null so that loadBinders and category assignment skip their
        // work after cleanup.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (categoryInteractor != null) {
            categoryInteractor.cleanup();
            categoryInteractor = null;
        }

        targetBinder = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ShelfView view) {
        // Kept before loading, so the push at the end of distributeBinders reaches this view.
        shelfView = view;

        // initialize the shelf items; the binders load once the categories have
        loadCategories();

        // shelfItems is set only when the category callback completes. If that happens later, the
        // items reach the view when the binders have been distributed.
        if (shelfView != null && shelfItems != null) {
            shelfView.setItems(shelfItems);
        }
    }

    @Override
    public void onViewDestroy() {
        // Only detaches the view: the rows and the subscriptions stay, and callbacks keep updating
        // shelfItems without pushing it.
        shelfView = null;
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        if (binders != null) {
            distributeBinders(binders);
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        if (shelfItems == null || binders == null)
            return;

        // Removing the binder before placing it again moves it between rows. Example: a binder
        // moved from category A to B is taken out of A, then addBinder puts it in B.
        for (UserBinder binder : binders) {
            removeBinder(binder);
        }
        distributeBinders(binders);
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        if (shelfItems == null || binders == null)
            return;
        for (UserBinder binder : binders) {
            removeBinder(binder);
        }
        if (shelfView != null) {
            shelfView.setItems(shelfItems);
        }
    }

    @Override
    public void onUserCategoriesCreated(List<UserCategory> categories) {
        if (shelfItems == null)
            return;
        // New categories are appended at the end, after any already there; the rows are not
        // re-sorted here.
        synchronized (shelfItems) {
            for (UserCategory category : categories) {
                if ((category.isTeam() || category.isOrg()) && !includeTeamAndOrg)
                    continue;
                ShelfCategory shelfCategory = ShelfCategory.forCategory(category);
                shelfItems.add(shelfCategory);
            }

            if (shelfView != null) {
                shelfView.setItems(shelfItems);
            }
        }
    }

    @Override
    public void onUserCategoriesUpdated(List<UserCategory> categories) {
       if (shelfItems == null) {
           return;
      }

      // Only the current rows are pushed again; no row is rebuilt from the updated categories.
      if(shelfView != null){
          shelfView.setItems(shelfItems);
      }

    }

    @Override
    public void onUserCategoriesDeleted(List<UserCategory> categories) {
        if (shelfItems == null)
            return;
        synchronized (shelfItems) {
            // Collects the binders of every deleted category that matched a row, so they can be
            // moved together.
            List<UserBinder> binders = new ArrayList<UserBinder>();

            // Breaking right after remove avoids a ConcurrentModificationException from continuing
            // the for-each. With several deleted categories, binders collects the lists of all
            // matches.
            for (UserCategory userCategory : categories) {
                for (ShelfCategory shelfCategory : shelfItems) {
                    ShelfCategory category = shelfCategory;
                    if (UserCategoryUtil.isSameCategory(userCategory, category.getCategory())) {
                        if (category.getBinders() != null)
                            binders.addAll(category.getBinders());
                        shelfItems.remove(category);
                        break;
                    }
                }
            }
            // move the binders of the deleted category to the first category item
            if (binders != null && !binders.isEmpty()) {
                // The binders go to the first category item. If there is none, they disappear from
                // the shelf.
                for (ShelfCategory shelfCategory : shelfItems) {
                    // Only TYPE_CATEGORY rows qualify; the default row is not one of them.
                    if (shelfCategory.getType() == ShelfCategory.TYPE_CATEGORY) {
                        shelfCategory.getBinders().addAll(binders);
                        break;
                    }
                }
            }
            if (shelfView != null) {
                shelfView.setItems(shelfItems);
            }
        }
    }

    /**
     * Otto calls this for ActionEvents posted on the bus while this presenter is registered (from
     * initialize until cleanup).
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent evt) {
        int id = evt.getId();
        switch (id) {
        // The event carries the chosen UserCategory as its source. It does nothing unless
        // setTargetBinder was called first.
        case ActionEvent.ACTION_CATEGORY_SELECTED:
            // assign the target binder to the selected category
            UserCategory category = (UserCategory) evt.getSource();
            if (category == null)
                break;
            // The progress indicator is hidden and targetBinder is cleared on both outcomes, so
            // the next assignment needs another setTargetBinder call.
            if (categoryInteractor != null && targetBinder != null) {
                if (shelfView != null)
                    shelfView.showProgress();
                categoryInteractor.assignToCategory(targetBinder, category, new Interactor.Callback<Void>() {

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "assignToCategory() errorCode {} message {}", errorCode, message);
                        if (shelfView != null)
                            shelfView.hideProgress();
                        targetBinder = null;
                    }

                    @Override
                    public void onCompleted(Void result) {
                        if (shelfView != null)
                            shelfView.hideProgress();
                        targetBinder = null;
                    }
                });
            }


            break;
        }
    }
    
    @Override
    public void setTargetBinder(UserBinder binder) {
        // Kept until ACTION_CATEGORY_SELECTED completes or cleanup clears it.
        targetBinder = binder;
    }

    // binder to be assigned to category
    private UserBinder targetBinder = null;

    // include Team and Organization into group
    private boolean includeTeamAndOrg = false;
}
