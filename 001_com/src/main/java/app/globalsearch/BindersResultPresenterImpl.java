/*
 * Drives the binder part of global search. Titles of the user's own binders are matched locally
 * and shown at once, then a remote search follows, and single binders can be searched once they
 * have loaded. A search starts from a search call or from a GlobalSearchEvent on the bus;
 * initialize registers for those events and cleanup drops them. initialize must run before any
 * search, since it creates the interactors and the list of binder interactors that cleanup later
 * releases.
 */
package app.globalsearch;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.belrazo.binder.ui.search.global.BindersResultPresenter;
import com.belrazo.binder.ui.search.global.BindersResultView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The presenter for global search
 *
 */
public class BindersResultPresenterImpl implements BindersResultPresenter {

    final private static String TAG = "a";

    /**
     * This field, view and keyword are read directly by BinderSearchLoadCallback and
     * BinderSearchResultCallback.
     */
    BinderSearchInteractor binderSearchInteractor;
    BindersResultView view;
    String keyword;
    private long fromTime;
    private long toTime;
    private int searchScope;
    private int offset;

    private GlobalSearchInteractor globalSearchInteractor;
    private UserBindersInteractor userBindersInteractor;
    /**
     * Holds each binder interactor made by searchInBinder, so cleanup can call cleanup on each of
     * them.
     */
    private List binderInteractors;

    /**
     * Returns the binders whose display title contains the keyword, ignoring case. The list is
     * created here and filled by the retrieveBinders callback, so it holds whatever that callback
     * has added. An interactor error adds nothing, and a null userBindersInteractor gives an empty
     * list.
     */
    private List getLocalMatchedBinders(String keyword) {
        List matchedBinders = new ArrayList();
        if (this.userBindersInteractor != null) {
            this.userBindersInteractor.retrieveBinders(true, new Interactor.Callback() {
                public void addMatchedBinders(Collection binders) {
                    Iterator iterator = binders.iterator();

                    while(iterator.hasNext()) {
                        UserBinder binder = (UserBinder)iterator.next();
                        if (BindersResultPresenterImpl.this.containsIgnoreCase(BinderUtil.getDisplayTitle(binder), keyword)) {
                            matchedBinders.add(binder);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                @Override
                public void onCompleted(Object result) {
                    this.addMatchedBinders((Collection)result);
                }
            });
        }

        String tag = TAG;
        Object[] args = new Object[1];
        args[0] = matchedBinders.size();
        Log.d(tag, "getLocalMatchedBinders(), total number={}", args);
        return matchedBinders;
    }

    /**
     * False when either string is null or empty. Otherwise both are lowercased and searched, so
     * "Team Budget" with "budget" gives true.
     */
    private boolean containsIgnoreCase(String src, String what) {
        return !TextUtils.isEmpty(src) && !TextUtils.isEmpty(what) ? src.toLowerCase().indexOf(what.toLowerCase()) != -1 : false;
    }

    /**
     * Same as the full search with both times and the scope set to zero.
     */
    @Override
    public void search(String keyword) {
        this.search(keyword, 0L, 0L, 0);
    }

    /**
     * Results reach the view in two steps: first the local title matches with the flag false, then
     * the remote results with the flag true, with progress shown in between. With no view
     * attached, only the parameters are stored and the local match runs. offset goes back to zero
     * for each new search.
     */
    @Override
    public void search(final String keyword, long fromTime, long toTime, int searchScope) {
        this.keyword = keyword;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.searchScope = searchScope;
        this.offset = 0;
        List lcs = this.getLocalMatchedBinders(keyword);
        if (this.view != null) {
            this.view.onSearchRequestSuccess(lcs, keyword, false, fromTime, toTime, searchScope);
            this.view.showProgress();
            this.globalSearchInteractor.searchBinders(keyword, this.offset, 200, this.fromTime, this.toTime, this.searchScope, new Interactor.Callback() {
                // The callback keeps this call's keyword and times, so a late answer is reported
                // with the values it was asked for even after a newer search has started.
                public void onSearchSuccess(List results) {
                    if (BindersResultPresenterImpl.this.view != null) {
                        BindersResultPresenterImpl.this.view.hideProgress();
                        BindersResultPresenterImpl.this.view.onSearchRequestSuccess(results, keyword, true, fromTime, toTime, searchScope);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (BindersResultPresenterImpl.this.view != null) {
                        BindersResultPresenterImpl.this.view.hideProgress();
                        BindersResultPresenterImpl.this.view.onSearchRequestFailed(errorCode, errorMsg, keyword);
                    }

                }

                @Override
                public void onCompleted(Object result) {
                    this.onSearchSuccess((List)result);
                }
            });
        }

    }

    /**
     * Reuses the time range of the last search. Before any search, both times are still zero.
     */
    @Override
    public void searchInBinder(UserBinder binder) {
        this.searchInBinder(binder, this.fromTime, this.toTime, 0);
    }

    /**
     * A fresh interactor is made for each call and given its load callback before the load starts.
     * It is also kept in binderInteractors, so this needs initialize to have run.
     */
    @Override
    public void searchInBinder(UserBinder binder, long fromTime, long toTime, int scope) {
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderSearchLoadCallback(this, binder, fromTime, toTime));
        binderInteractor.load(binder, null);
        this.binderInteractors.add(binderInteractor);
    }

    @Override
    public void initialize(Void unused) {
        this.globalSearchInteractor = new GlobalSearchInteractorImpl();
        this.userBindersInteractor = new UserBindersInteractorImpl();
        this.binderSearchInteractor = new BinderSearchInteractorImpl();
        this.binderInteractors = new ArrayList();
        BusProvider.getInstance().register(this);
    }

    /**
     * Releases the binder interactors and the user binders interactor, drops the other interactors
     * and unregisters from the bus. After this, initialize must run again before another search or
     * searchInBinder.
     */
    @Override
    public void cleanup() {
        this.keyword = null;
        BusProvider.getInstance().unregister(this);
        if (this.binderInteractors != null) {
            Iterator iterator = this.binderInteractors.iterator();

            while(iterator.hasNext()) {
                BinderInteractor binderInteractor = (BinderInteractor)iterator.next();
                binderInteractor.cleanup();
            }

            this.binderInteractors.clear();
        }

        if (this.globalSearchInteractor != null) {
            this.globalSearchInteractor = null;
        }

        if (this.binderSearchInteractor != null) {
            this.binderSearchInteractor = null;
        }

        if (this.userBindersInteractor != null) {
            this.userBindersInteractor.cleanup();
            this.userBindersInteractor = null;
        }

    }

    /**
     * The view is held until onViewDestroy, and each use of it here and in the binder callbacks
     * checks it for null first.
     */
    @Override
    public void onViewCreate(BindersResultView v) {
        this.view = v;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Builds invitees with either the email or the user id, never both, and hands them to the view
     * to open a chat.
     */
    @Override
    public void startConversation(String email, String userId) {
        InviteesVO inviteesVO = new InviteesVO();
        List emails = new ArrayList();
        // An empty email is left out, so that the user id below stands in for it.
        if (!TextUtils.isEmpty(email)) {
            emails.add(email);
        }
        inviteesVO.setEmails(emails);
        if (emails.isEmpty()) {
            List userIds = new ArrayList();
            userIds.add(userId);
            inviteesVO.setUserIds(userIds);
        }

        if (this.view != null) {
            this.view.startConversation(inviteesVO);
        }

    }

    /**
     * Each GlobalSearchEvent starts a full new search with the event's keyword, times and scope.
     */
    @Subscribe
    public void onSubscribeEvent(GlobalSearchEvent event) {
        this.search(event.getKeyword(), event.getFromTime(), event.getToTime(), event.getSearchScope());
    }
}
