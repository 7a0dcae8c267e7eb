/*
 * Shows the global search screen for the signed-in user. In onCreate it gives the base search
 * fragment the current user, builds a presenter and initialises it, then hands itself to that
 * presenter as the view once the view exists. Calls to search are forwarded to the presenter, and
 * the presenter reports back through the show and jump methods, which relabel the tabs, refresh
 * the filter rows or open a feed. When its flag is on, a list of filter rows (mentions, favorited
 * items and, optionally, to-dos) fills the result list, and tapping a row opens the matching
 * screen.
 */
package app.globalsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.global.GlobalSearchPresenter;
import com.belrazo.binder.ui.search.global.GlobalSearchView;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import app.mentions.BaseSearchFragment;
import app.mentions.SearchTagAdapter;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.SearchFilterItem;

public class GlobalSearchFragment extends BaseSearchFragment<UserObject>
        implements GlobalSearchView
{
    /**
     * Created in onCreate and cleared in onDestroy; search drops calls while it is null.
     */
    private GlobalSearchPresenter presenter;

    /**
     * Kept so the count callbacks can retitle these rows; like filterAdapter, they stay null when
     * the filter list is never built.
     */
    private SearchFilterItem mentionsItem;
    private SearchFilterItem favoritesItem;
    private SearchTagAdapter filterAdapter;

    public static GlobalSearchFragment newInstance() {
        return new GlobalSearchFragment();
    }

    /**
     * Fills the result list with filter rows and wires their taps. The to-do row is added only
     * when branding has to-dos and its flag is on, so the list holds two or three rows.
     */
    private void setupFilterList() {
        filterAdapter = new SearchTagAdapter(getContext());
        // item ids: 0 = mentions, 1 = favorited items, 3 = to-dos
        mentionsItem = new SearchFilterItem(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        filterAdapter.add(mentionsItem);
        favoritesItem = new SearchFilterItem(1, R.drawable.favorites_items);
        favoritesItem.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        filterAdapter.add(favoritesItem);
        if (Branding.getInstance().hasTodo() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_tag_in_search)) {
            SearchFilterItem todoItem = new SearchFilterItem(3, R.drawable.search_todo_item);
            todoItem.setTitle(ApplicationDelegate.getString(R.string.My_To_Dos));
            filterAdapter.add(todoItem);
        }
        resultList.setAdapter(filterAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is matched against the ids given to the items above (0, 1 and 3); any
                // other id falls through and does nothing.
                int type = (int) id;
                switch (type) {
                    case 0:
                        openMentions();
                        break;

                    case 1:
                        openBookmarks();
                        break;

                    case 3:
                        openTodo();
                        break;
                }
            }
        });
    }

    private void openTodo() {
        // For this user agent the keyboard is hidden first and the to-do screen is opened on its
        // own; any other agent goes to openChildScreen instead.
        if ("Sample Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            AndroidUtils.hideSoftKeyboard(getContext(), keywordInput);
            UIDevice.showAdaptiveUI(getContext(), MyTodoActivity.class, null, null, true);
        } else {
            openChildScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base fragment is given the current user before the presenter is built.
        super.setEntity(MyProfileInteractorImpl.getInstance().getCurrentUser());
        presenter = new GlobalSearchPresenterImpl();
        // initialize registers the presenter on the event bus, so onDestroy must call cleanup to
        // unregister it.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter list is built before the presenter gets the view, so count callbacks that
        // follow onViewCreate find filterAdapter already set.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_global_search_tag)) {
            setupFilterList();
        }
        // Until this call the presenter has no view, and its full search throws
        // IllegalStateException.
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs before super, and the field is nulled so later search calls are dropped.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void search(String k, long fromDate, long toDate, int includeFlag) {
        if (presenter != null) {
            presenter.search(k, fromDate, toDate, includeFlag);
        }
    }

    @Override
    protected List getTabFragments() {
        // The contacts tab is appended only when member search is enabled, so the list holds one
        // or two fragments.
        List list = new ArrayList<>();
        list.add(new com.belrazo.binder.ui.search.global.GlobalSearchFragment());
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_member)) {
            list.add(new ContactSearchFragment());
        }
        return list;
    }

    @Override
    protected int[] getTabTitleIds() {
        return new int[] { R.string.Binders, R.string.Contacts };
    }

    @Override
    public void showMentionsCount(int count) {
        // Returns when the filter list was never built, in which case mentionsItem is null too.
        // Otherwise the title is reset from the string resource and the adapter redrawn; the count
        // itself is not put in the title.
        if (filterAdapter == null) {
            return;
        }

        mentionsItem.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void showStarredItemsCount(int count) {
        if (filterAdapter == null) {
            return;
        }

        favoritesItem.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContactsResultCount(int count) {
        // Acts only when a second tab exists. A count of 5 gives the Contacts title followed by "
        // (5)", while 0 or less restores the plain title.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Contacts), count));
            } else {
                tabLayout.getTabAt(1).setText(ApplicationDelegate.getString(R.string.Contacts));
            }
        }
    }

    @Override
    public void showBindersResultCount(int count) {
        // Same rule for the first tab, which carries the binder count.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Binders), count));
            } else {
                tabLayout.getTabAt(0).setText(ApplicationDelegate.getString(R.string.Binders));
            }
        }
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
        // Opens the feed's own binder, positioned at that feed.
        Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
    }
}
