/*
 * Presenter for the global search screen. It keeps running counts of mention and favorite feeds
 * reported by two interactors, runs contact, team and business-contact searches, and pushes the
 * totals to the attached view. The needed order is that initialize creates the interactors and
 * registers on the event bus, onViewCreate attaches the view, and search may then run; cleanup and
 * onViewDestroy release them again. Binder search is handed off as a bus event, and its counts and
 * feed clicks come back as ActionEvents handled in onSubscribeEvent. Callbacks skip view calls
 * while no view is attached.
 */
package app.globalsearch;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.belrazo.binder.ui.search.global.GlobalSearchPresenter;
import com.belrazo.binder.ui.search.global.GlobalSearchView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalSearchPresenterImpl
        implements GlobalSearchPresenter, MentionsInteractor.OnMentionFeedCallback,
        FavoritesInteractor.OnFavoriteFeedCallback {

    /**
     * Set by onViewCreate and cleared only by onViewDestroy, not by cleanup.
     */
    private GlobalSearchView view;
    private GlobalSearchInteractor searchInteractor;
    private MentionsInteractor mentionsInteractor;
    private FavoritesInteractor favoritesInteractor;

    private String keyword;
    /**
     * Both start at zero and move only by list sizes from the create and delete callbacks; update
     * callbacks leave them as they are.
     */
    private int mentionCount;
    private int favoriteCount;

    @Override
    public void initialize(Void args) {
        // The interactors are built even when no profile interactor exists, but then they are not
        // initialised with a user or with this callback.
        mentionsInteractor = new UserMentionsInteractorImpl();
        favoritesInteractor = new UserFavoritesInteractorImpl();
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if (profileInteractor != null) {
            mentionsInteractor.init(profileInteractor.getCurrentUser(), this);
            favoritesInteractor.init(profileInteractor.getCurrentUser(), this);
        }
        searchInteractor = new GlobalSearchInteractorImpl();
        // Must be matched by the unregister in cleanup, or the bus keeps this presenter.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }

        // searchInteractor and view are left as they are here; the view is dropped only in
        // onViewDestroy.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Events with ids other than the three below are ignored.
        switch (event.getId()) {
            case ActionEvent.ACTION_UPDATE_BINDERS_RESULT_COUNT:
                if (view != null) {
                    // The tag must be an Integer for counts and a BinderFeed for a feed click. Any
                    // other type throws ClassCastException.
                    view.showBindersResultCount((int)event.getTag());
                }
                break;
            case ActionEvent.ACTION_UPDATE_CONTACTS_RESULT_COUNT:
                if (view != null) {
                    view.showContactsResultCount((int)event.getTag());
                }
                break;
            case ActionEvent.ACTION_GLS_CLICK_FEED:
                if (view != null) {
                    view.jumpToFeed((BinderFeed)event.getTag());
                }
                break;
        }
    }

    @Override
    public void onViewCreate(GlobalSearchView view) {
        this.view = view;
    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> entities) {
        if (entities != null) {
            // Example: created lists of 3 and then 2 give 5, and deleting 1 gives 4. Nothing
            // clamps the count at zero.
            mentionCount -= entities.size();
        }
        if (view != null) {
            view.showMentionsCount(mentionCount);
        }
    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> entities) {

    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> entities) {
        if (entities != null) {
            mentionCount += entities.size();
        }
        if (view != null) {
            view.showMentionsCount(mentionCount);
        }
    }

    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> entities) {
        if (entities != null) {
            // Counted the same way as mentions: a created list of 2 on top of 5 gives 7.
            favoriteCount += entities.size();
        }
        if (view != null) {
            view.showStarredItemsCount(favoriteCount);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> entities) {

    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> entities) {
        if (entities != null) {
            favoriteCount -= entities.size();
        }
        if (view != null) {
            view.showStarredItemsCount(favoriteCount);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void search(String keyword) {
        // Zero dates and a zero flag are passed through unchanged into the bus event.
        search(keyword, 0, 0, 0);
    }

    @Override
    public void search(String keyword, long fromDate, long toDate, int includeFlag) {
        if (view != null) {
            this.keyword = keyword;

            // The count and the results list are new for each search, so callbacks from this call
            // add only to this call's total. The one count sums contacts, teams and business
            // members into a single contacts-tab number.
            final AtomicInteger count = new AtomicInteger(0);
            boolean isOrgMember = false;
            MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
            if (profileInteractor != null) {
                isOrgMember = profileInteractor.isOrgMember();
            }

            // Shared by the contact and business callbacks, so a member that is equal, by equals,
            // to an already added contact is not counted twice. Teams are counted but never stored
            // here.
            final List<Object> results = new CopyOnWriteArrayList<>();
            searchInteractor.searchContacts(keyword, new Interactor.Callback<List<UserContact>>() {
                public void onContactsLoaded(List<UserContact> searchResults) {
                    if (searchResults != null) {
                        int add = 0;
                        for (UserContact contact : searchResults) {
                            if (!results.contains(contact)) {
                                results.add(contact);
                                ++add;
                            }
                        }
                        // The running total is pushed on every callback, even one with a null
                        // list. For example, 4 contacts, then 2 teams, then 3 members of which 1
                        // is a duplicate show 4, 6 and then 8.
                        count.getAndAdd(add);
                    }

                    if (view != null) {
                        view.showContactsResultCount(count.get());
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                }

                @Override
                public void onCompleted(List<UserContact> contacts) {
                    onContactsLoaded(contacts);
                }
            });
            searchInteractor.searchTeams(keyword, new Interactor.Callback() {
                public void onTeamsLoaded(List searchResults) {
                    if (searchResults != null) {
                        count.getAndAdd(searchResults.size());
                    }

                    if (view != null) {
                        view.showContactsResultCount(count.get());
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                }

                @Override
                public void onCompleted(Object teams) {
                    onTeamsLoaded((List) teams);
                }
            });
            // Business contacts are searched only for org members, and isOrgMember stays false
            // when there is no profile interactor.
            if (isOrgMember) {
                // Progress is shown only for this search and is hidden again when it loads or
                // fails.
                view.showProgress();
                searchInteractor.searchBusinessContacts(keyword, new Interactor.Callback<List<BizGroupMember>>() {
                    public void onBusinessContactsLoaded(List<BizGroupMember> searchResults) {
                        if (searchResults != null) {
                            int add = 0;
                            for (BizGroupMember member : searchResults) {
                                if (!results.contains(member)) {
                                    results.add(member);
                                    ++add;
                                }
                            }
                            count.getAndAdd(add);
                        }

                        if (view != null) {
                            view.hideProgress();
                            view.showContactsResultCount(count.get());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                        onBusinessContactsLoaded(bizGroupMembers);
                    }
                });
            }
            // Binder results are not fetched here. The event is posted to the bus, and counts come
            // back as ACTION_UPDATE_BINDERS_RESULT_COUNT.
            GlobalSearchEvent searchEvent = new GlobalSearchEvent(keyword, fromDate, toDate, includeFlag);
            BusProvider.getInstance().post(searchEvent);
        } else {
            // Reached when search runs before onViewCreate or after onViewDestroy.
            throw new IllegalStateException("mView must not be null");
        }
    }
}
