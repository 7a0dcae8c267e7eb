/*
 * Hosts the mentions list. onCreate builds a MentionsPresenterImpl and initializes it with the
 * user or binder carried in the "entity" argument. onViewCreated wires an expandable list to a
 * MentionedMeAdapter before handing this fragment to the presenter as its MentionsView, and
 * setListItems later passes the presenter's day groups straight into the adapter. Tapping a row
 * routes the feed to a listener from the search or mentions controller, or else opens it here. A
 * long press on a row offers Remove, which takes the row out of the adapter's collections.
 * onDestroyView detaches the view from the presenter, and onDestroy cleans the presenter up.
 */
package app.mentions;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.MentionsPresenter;
import com.belrazo.binder.ui.search.MentionsView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import app.globalsearch.GlobalSearchFragment;
import app.binder.share.ChatItem;

import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MentionedMeFragment extends BaseListFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, MentionsView, SimpleBarConfigurationFactory {
    protected MentionsPresenter presenter;
    protected MentionedMeAdapter adapter;
    protected MentionsControllerImpl mentionsController;
    protected GlobalSearchControllerImpl searchController;
    /**
     * True when the entity argument is a user and false for a binder; openFeed uses it to choose
     * how a tapped feed is shown.
     */
    private boolean isUserMentions;

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Only a child row can be removed; a group header has no child position.
            if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo)
                    || ExpandableListView.getPackedPositionType(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition)
                    != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                return;
            }
            // Group 10 and item 100 are the ids onContextItemSelected matches to find this Remove
            // entry.
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MentionsPresenterImpl();
        // With no arguments, or an entity of another type, initialize is skipped. The presenter
        // then has no interactor, and its onViewCreate only shows progress. Without arguments the
        // controllers also stay null.
        Bundle arguments = super.getArguments();
        if (arguments != null) {
            Object entity = Parcels.unwrap(arguments.getParcelable("entity"));
            if (entity instanceof UserObjectVO) {
                isUserMentions = true;
                presenter.initialize(((UserObjectVO)entity).toUserObject());
            } else if (entity instanceof BinderObjectVO) {
                isUserMentions = false;
                BinderObject binder = ((BinderObjectVO)entity).toBinderObject();
                presenter.initialize(binder);
            }

            // Controllers are looked up by name in the shared ActionListenerManager. Either may be
            // null, and onChildClick checks for that.
            mentionsController = (MentionsControllerImpl)ActionListenerManager.getInstance().getObject(null, "MentionsController");
            searchController = (GlobalSearchControllerImpl)ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mentioned_me_list, container, false);
        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ExpandableListView)super.getListView()).setEmptyView(view.findViewById(R.id.empty));
        adapter = new MentionedMeAdapter();
        ((ExpandableListView)super.getListView()).setAdapter(adapter);
        ((ExpandableListView)super.getListView()).setGroupIndicator(null);
        ((ExpandableListView)super.getListView()).setOnChildClickListener(this);
        ((ExpandableListView)super.getListView()).setOnCreateContextMenuListener(contextMenuListener);
        ((ExpandableListView)super.getListView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Consuming every group click keeps headers from collapsing, which matches the
            // adapter's expandGroup call in getGroupView.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        ((ExpandableListView)super.getListView()).getEmptyView().setVisibility(View.GONE);
        // The empty view stays hidden until setListItems shows it for an empty result.
        // presenter.onViewCreate shows progress and starts loading, so the adapter must already be
        // set for the data to land in it.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

    }

    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    public void onClick(View v) {
        // This is the right bar button, labelled Close in getBarConfiguration; it tears down the
        // adaptive UI.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(super.getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {
            // The bar hides the left switcher, labels the right text button Close, and draws white
            // title and button text over the search bar background colour.
            public void configure(ActionBarView aBar) {
                aBar.setTitle(R.string.Mentions);
                aBar.hideLeftSwitcher();
                aBar.showRightTextRegular(R.string.Close);

                aBar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                aBar.setTitleTextColor(Color.WHITE);
                aBar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Matches the Remove entry that contextMenuListener adds only for child rows, so the
        // packed position decodes to a real group and child.
        if (item.getGroupId() == 10 && item.getItemId() == 100) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int position = ExpandableListView.getPackedPositionChild(info.packedPosition);

            if (adapter != null) {
                Object obj = adapter.getChild(group, position);
                if (obj instanceof ChatItem) {
                    ChatItem cItem = (ChatItem)obj;
                    if (adapter != null) {
                        // removeFeed edits the collections the presenter passed in but sends no
                        // notification, hence the explicit notifyDataSetChanged. A day left empty
                        // disappears together with its header.
                        adapter.removeFeed(cItem);
                        adapter.notifyDataSetChanged();
                    }

                    BinderFeed feed = cItem.getFeed();
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        BinderFeed feed = ((ChatItem)adapter.getChild(groupPosition, childPosition)).getFeed();
        EventListener eventListener = null;
        ActionListener actionListener = null;
        // Inside a GlobalSearchFragment the search controller supplies both listeners; otherwise
        // the mentions controller does. Either branch can leave both listeners null.
        if (getParentFragment() != null && getParentFragment() instanceof GlobalSearchFragment) {
            if (searchController != null) {
                eventListener = searchController.getMessageHistoryBeyondPermissionEventListener();
                actionListener = searchController.getOpenFeedActionListener();
            }
        } else {
            if (mentionsController != null) {
                eventListener = mentionsController.getMessageHistoryBeyondPermissionEventListener();
                actionListener = mentionsController.getOpenFeedActionListener();
            }
        }

        // When the limitation check applies to the feed, it receives the event listener, which may
        // be null, and the click is reported as not handled.
        if (UserCapUtil.checkCObjectFeedLimitation(feed, eventListener)) {
            return false;
        }

        // A supplied action listener takes over opening the feed. It receives the row view and a
        // FeedData holding the feed id and a ChatImpl for the feed's binder, or null when no
        // UserBinder is found for that binder id.
        if (actionListener != null) {
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBinderId());
            actionListener.onAction(view, new FeedData(binder == null ? null : new ChatImpl(binder), feed.getId()));
            return true;
        }

        // Without an action listener, the feed is opened here only when the host is an MXActivity;
        // the click counts as handled either way.
        if (super.getActivity() instanceof MXActivity) {
            openFeed(feed);
        }

        return true;
    }

    @Override
    public void setListItems(Map items, List keys) {
        if (adapter != null) {
            adapter.setData(items, keys);
        }

        // The empty view shows when items is null or empty, so a result with no feeds shows it in
        // place of the list.
        super.getListView().getEmptyView().setVisibility((items != null && !items.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    private void openFeed(BinderFeed feed) {
        final FragmentActivity activity = getActivity();
        // User mentions open a search result in place. Binder mentions close this activity and
        // post the feed on the bus with ACTION_SCROLL_TO_FEED for whoever handles it.
        if (isUserMentions) {
            Navigator.navigateToSearchResult(activity, null, feed.getBinderId(), 0, feed, null);
        } else {
            hideKeyboardAndFinish();
            final ActionEvent event = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    private void hideKeyboardAndFinish() {
        // Hides the soft keyboard for the host activity and then finishes it, ending this screen
        // before openFeed posts the scroll event.
        final Activity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }
}
