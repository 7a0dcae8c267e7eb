package app.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.binder.ResultView;
import com.belrazo.binder.ui.search.binder.SearchResultPresenter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

import app.binder.share.SearchItem;
import app.mentions.SearchResultFragment;

/**
 * The class for displaying the search result.
 */
public class BaseSearchResultFragment extends SearchResultFragment
        implements ResultView, AdapterView.OnItemClickListener {
    private static final String TAG = "e";
    /**
     * Created in onViewCreated and filled by subclasses; it is null before the view exists, so the
     * ResultView callbacks rely on the view having been created.
     */
    protected BinderSearchAdapter adapter;
    private SearchResultPresenter presenter;

    /**
     * Set in onCreate only when a binder was passed, so it stays null for a search with no binder.
     */
    private ChatSearchControllerImpl searchController;

    /**
     * A registered open-feed listener takes over if present. Otherwise the activity finishes and
     * an ActionEvent with ACTION_SCROLL_TO_FEED is posted on the bus.
     */
    private void openFeed(BinderFeed feed) {
        if (searchController != null && searchController.getOpenFeedActionListener() != null) {
            // Resolves the user binder from the feed's binder id, so the listener receives a chat
            // object for that binder together with the feed id.
            UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBinderId());
            searchController.getOpenFeedActionListener().onAction(null,
                    new FeedData(new ChatImpl(userBinder), feed.getId()));
        } else {
            finishActivity();

            // post event to the bus
            ActionEvent event = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Same rule as openFeed, with ACTION_SWITCH_TO_TODO.
     */
    private void openTodo(BinderTodo todo) {
        if (searchController != null && searchController.getOpenTodoActionListener() != null) {
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            finishActivity();

            // post event to the bus
            ActionEvent event = new ActionEvent(todo, ActionEvent.ACTION_SWITCH_TO_TODO);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Pages need the binder of their parent row; a null binder only logs and leaves the activity
     * open, while success navigates first and then finishes.
     */
    private void openPage(BinderObject binder, BinderPage page) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }

        Navigator.navigateToPageView(getActivity(), binder, page);
        finishActivity();
    }

    private void openFile(BinderObject binder, BinderFile file) {
        if (binder == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }
        Navigator.navigateToPageView(getActivity(), binder, file);
        finishActivity();
    }


    /**
     * Hides the soft keyboard before finishing so it does not linger over the next screen;
     * getActivity() is dereferenced, so the fragment must still be attached.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the two must stay balanced across the
        // fragment's life.
        BusProvider.getInstance().register(this);

        BinderObject binder = null;
        Bundle args = getArguments();
        if (args != null) {
            // The argument is a Parceler wrapper; anything that does not unwrap to a
            // BinderObjectVO leaves binder null, and the presenter then searches with no binder.
            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderObjectVO) {
                binder = ((BinderObjectVO) obj).toBinderObject();
            }
        }

        // initialize registers the presenter on the bus, so search events are remembered even
        // before the view is attached in onViewCreated.
        presenter = new SearchResultPresenterImpl(binder);
        // The presenter's initialize takes a Void parameter, so null is the only value it can be
        // given.
        presenter.initialize(null);

        // Looked up by binder id under "ChatSearchController". The result may be null, and each
        // use checks for that; without a binder there is none to look up.
        if (binder != null) {
            searchController = (ChatSearchControllerImpl) ActionListenerManager.getInstance()
                    .getObject(binder.getUserBinder().getBinderId(), "ChatSearchController");
        }
    }

    @Override
    public void onDestroy() {
        // cleanup forgets the stored query and unregisters the presenter from the bus, so no later
        // search event reaches this fragment.
        if (presenter != null) {
            presenter.cleanup();
        }

        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before presenter.onViewCreate, because that call can rerun a
        // stored query and call straight back into onBinderSearchRequestSuccess, which uses the
        // adapter.
        adapter = new BinderSearchAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Left empty here; each subclass fills the list with its own kind of result.
     */
    @Override
    public void onBinderSearchRequestSuccess(List feeds, List pages,
                                             List files, List todos, List transactions,
                                             BinderObject binder, String query, boolean addMore) {
    }

    @Override
    public void onBinderSearchRequestFailed(int errorCode, String errorMessage, BinderObject binder, String query) {
        // Marks the binder row as loaded so it stops showing as loading, then hides the list's
        // progress bar even when no row matched.
        SearchItem item = findItemForBinder(binder);
        if (item != null) {
            item.loadState =
                    SearchItem.LoadState.ItemLoaded;
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Linear scan that compares with equals against rows whose data is a BinderObject; it returns
     * the first match, or null when none matches.
     */
    protected SearchItem findItemForBinder(BinderObject binder) {
        List<SearchItem> items = adapter.getItems();
        for (SearchItem item : items) {
            if (item.data instanceof BinderObject && binder.equals(item.data)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Lets the list fragment's own click handling run before this dispatch.
        super.onListItemClick(getListView(), view, position, id);

        SearchItem si = (SearchItem) adapter.getItem(position);
        switch (si.itemType) {
            case ItemBinderFeed: {
                BinderFeed feed = (BinderFeed) si.data;
                EventListener listener = null;
                if (searchController != null) {
                    listener = searchController.getMessageHistoryBeyondPermissionEventListener();
                }
                // A true result ends the click without opening the feed. The listener passed in is
                // null when no controller was found.
                if (UserCapUtil.checkCObjectFeedLimitation(feed, listener)) {
                    return;
                }

                openFeed(feed);
                break;
            }

            case ItemBinderPage: {
                // Page and file rows are children of a binder row, and the binder for navigation
                // is taken from that parent's data.
                SearchItem parentItem = si.parent;
                BinderObject binder = (BinderObject) parentItem.data;
                BinderPage target = (BinderPage) si.data;
                openPage(binder, target);
            }
            break;

            case ItemBinderFile: {
                SearchItem parentItem = si.parent;
                BinderObject binder = (BinderObject) parentItem.data;
                BinderFile target = (BinderFile) si.data;
                openFile(binder, target);
            }
            break;

            case ItemBinderTodo: {
                BinderTodo todo = (BinderTodo) si.data;
                openTodo(todo);
            }
            break;

            // A transaction opens its linked feed through the same path as a message; a null
            // transaction is ignored.
            case ItemBinderTransaction:
                BinderTransaction tran = (BinderTransaction) si.data;
                if (tran != null) {
                    BinderFeed feed = tran.getFeed();
                    openFeed(feed);
                }
                break;
            // Any other row type, such as the binder row itself, does nothing when tapped.
            default:
        }
    }
}
