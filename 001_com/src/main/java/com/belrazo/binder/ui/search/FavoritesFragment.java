/*
 * Shows the bookmarked chat feeds of one user or one binder, passed in as a parcelled "entity"
 * argument, and lets the person open or remove them. onCreate builds the presenter, initializes it
 * with the unwrapped entity and fetches two controllers by name from ActionListenerManager.
 * onViewCreated then attaches the adapter, which also uses the presenter as its title provider,
 * and hands the fragment to the presenter. The presenter calls back into setListItems, openBinder
 * or close. Removals update the adapter first and then ask the presenter to unfavorite, and taps
 * go to a controller's open-feed listener when one exists, otherwise to presenter.jumpToFeed.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.impl.BaseSearchControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

import org.parceler.Parcels;

import app.binder.share.ChatItem;
import app.globalsearch.GlobalSearchFragment;

public class FavoritesFragment extends BaseListFragment implements FavoritesView,
                                                                   View.OnClickListener,
                                                                   AdapterView.OnItemClickListener,
                                                                   PinFavoriteAdapter.OnPinFavoriteListener,
                                                                   SimpleBarConfigurationFactory {
    /**
     * Created in onCreate and set to null in onDestroy, so any later call that reaches it must
     * check for null.
     */
    protected FavoritesPresenter presenter;
    protected MyFavoritesControllerImpl myFavoritesController;
    protected GlobalSearchControllerImpl globalSearchController;
    protected PinFavoriteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FavoritesPresenterImpl();

        Bundle data = getArguments();
        if (data != null) {
            Object entity = Parcels.unwrap(data.getParcelable("entity"));
            if (entity instanceof UserObjectVO) {
                presenter.initialize(((UserObjectVO) entity).toUserObject());
            } else if (entity instanceof BinderObjectVO) {
                BinderObject binderObj = ((BinderObjectVO) entity).toBinderObject();
                presenter.initialize(binderObj);
            }
            // The controllers are looked up only when arguments are present; without them both
            // stay null and onItemClick falls back to the presenter.
            myFavoritesController = (MyFavoritesControllerImpl) ActionListenerManager
                    .getInstance().getObject(null, "MyFavoritesController");
            globalSearchController =
                    (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null,
                            "GlobalSearchController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view is hidden until the first result arrives so that it does not show while
        // loading; setListItems decides whether it is visible.
        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The presenter is cast to the adapter's provider interface, so the presenter must already
        // exist; onCreate runs before this and creates it.
        adapter =
                new PinFavoriteAdapter(getActivity(), 1, this,
                        (PinFavoriteAdapter.OnPinFavoriteProvider) presenter);
        getListView().setAdapter(adapter);

        getListView().setOnCreateContextMenuListener(contextMenuListener);

        getListView().setOnItemClickListener(this);
        getListView().getEmptyView().setVisibility(View.GONE);
        // This comes last because the presenter's load callback calls setListItems, which needs
        // the adapter and empty view set up above.
        presenter.onViewCreate(this);
    }

    @Override
    public void onIndicatorClick(ChatItem item) {
        removeFavorite(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_text: {
                UIDevice.destroyAdaptiveUI(getActivity());
                break;
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isSearch) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.Bookmarks);
                view.hideLeftSwitcher();
                view.showRightTextRegular(R.string.Close);
                view.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                view.setTitleTextColor(Color.WHITE);
                view.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public void setListItems(List items) {
        // The presenter's callback can arrive after the fragment is detached, and then touching
        // the list would fail, so late results are dropped.
        if (!isAdded()) {
            return;
        }
        ((EnhancedArrayAdapter) adapter).setNotifyOnChange(false);
        ((EnhancedArrayAdapter) adapter).addAll(ChatItem.fromFeeds(items));
        adapter.sortByFavoriteTimestamp();
        // Visibility follows the incoming list, not the adapter: an empty or null list shows the
        // empty view, and one or more items hide it.
        getListView().getEmptyView().setVisibility(
                (items == null || items.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        // The keyboard is hidden before finishing so it does not stay on screen over the next
        // activity.
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    @Override public void openBinder(BinderFeed feed) {
        // A null feed is ignored rather than passed on to navigation.
        if(feed == null){
            return;
        }
        Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // group 10 / item 100: the "Remove" bookmark context menu entry
        if (item.getGroupId() == 10) {
            if (item.getItemId() == 100) {
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // info.position is the position in the list view, so the row is read through
                // getItemAtPosition on that view.
                ChatItem selectedItem = (ChatItem) getListView().getItemAtPosition(info.position);
                removeFavorite(selectedItem);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shared by the row indicator and the context menu: the row is removed from the adapter first
     * so it disappears at once, then the presenter sends the unfavorite request, whose result is
     * not shown here.
     */
    private void removeFavorite(ChatItem chatItem) {
        if (adapter != null) {
            adapter.remove(chatItem);
            ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        }
        if (presenter != null) {
            presenter.unfavoriteFeed(chatItem.getFeed());
        }
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0,
                    getString(R.string.Remove));
        }
    };

    /**
     * Picks the listeners from the global search controller when this fragment sits inside a
     * GlobalSearchFragment, otherwise from the favorites controller; either may be null.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatItem item = (ChatItem) parent.getAdapter().getItem(position);
        BinderFeed feed = item.getFeed();

        EventListener eventListener = null;
        ActionListener actionListener = null;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof GlobalSearchFragment) {
            if (globalSearchController != null) {
                eventListener = ((BaseSearchControllerImpl) globalSearchController)
                        .getMessageHistoryBeyondPermissionEventListener();
                actionListener =
                        ((BaseSearchControllerImpl) globalSearchController).getOpenFeedActionListener();
            }
        } else {
            if (myFavoritesController != null) {
                eventListener = myFavoritesController
                        .getMessageHistoryBeyondPermissionEventListener();
                actionListener =
                        myFavoritesController.getOpenFeedActionListener();
            }
        }
        // When the limitation check returns true, the feed is not opened, and the chosen event
        // listener is passed along for that check.
        if (UserCapUtil.checkCObjectFeedLimitation(feed, eventListener)) {
            return;
        }
        if (actionListener != null) {
            // The chat wrapper is null when no UserBinder is found for the feed's binder id; the
            // feed id is still sent.
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBinderId());
            actionListener.onAction(view,
                    new FeedData(binder == null ? null : new ChatImpl(binder), feed.getId()));
        } else {
            // The presenter fallback is used only when the host is an MXActivity; in any other
            // host the tap does nothing.
            if (getActivity() instanceof MXActivity) {
                if (presenter != null) {
                    presenter.jumpToFeed(feed);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }
}
