/*
 * Shows the user's mentions in a pull-to-refresh list backed by MentionAdapter and a
 * MentionPresenterImpl created in onCreate. The fragment is both the presenter's view and the row
 * action listener. Row taps go to the presenter to open a flow, open a binder or remove a mention.
 * The presenter answers with list data, change notices and requests to open screens. A full
 * refresh scrolls to the top, empties the adapter, asks the presenter to reload and hides the
 * new-activities banner.
 */
package com.belrazo.binder.ui.highlights.mention;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import telvato.MentionPresenterImpl;
import todo.TodoDetailsFragment;

import java.util.List;

import org.parceler.Parcels;

/**
 * Lists the current user's mentions. The presenter drives it through the MentionView callbacks,
 * and the showKeyboard flag from the last reply click is carried into whatever screen opens next.
 */
public class MentionFragment extends MvpFragment<MentionPresenter>
        implements MentionView, MentionViewHolder.OnActionListener, View.OnClickListener {
    private static final String TAG = "b";
    private MentionAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout newActivitiesLayout;

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.cleanupBinderInteractor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists and initialized with no argument; it is
        // handed this view later, in onViewCreated.
        mPresenter = new MentionPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mention_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new MentionAdapter();
        adapter.setOnActionListener(this);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MentionFragment.this.refreshList();
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);
        View emptyView = view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);
        newActivitiesLayout = (LinearLayout) view.findViewById(R.id.new_activities_layout);
        newActivitiesLayout.setOnClickListener(this);
        //set color for New Activities layout.
        GradientDrawable drawable = (GradientDrawable) newActivitiesLayout.getBackground();
        // The banner background must be a GradientDrawable or the cast fails; its fill is the
        // organisation branding color when the chat bubble branding flag is on, otherwise the
        // default primary color.
        int color = Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() :
                ApplicationDelegate.getColor(R.color.def_primary_color);
        drawable.setColor(color);

        // Attached last so any presenter callback from here on finds the adapter, list, refresh
        // layout and banner already set up.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Reached from pull-to-refresh, a tap on the new-activities banner and dismissal of the
     * deleted-item alert. Old rows are dropped before the presenter reloads, and the banner is
     * hidden because its new activity is now being loaded.
     */
    public void refreshList() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        if (adapter != null) {
            adapter.clear();
        }

        if (mPresenter != null) {
            mPresenter.reload();
        }
        showNewActivitiesLayout(false);
    }

    @Override
    public void setListData(List list) {
        if (adapter != null) {
            adapter.setFeeds(list);
        }
    }

    @Override
    public void hideRefreshIndicator() {
        // Returns early once the fragment is detached from its activity, so a late presenter
        // callback does nothing.
        if (getActivity() == null)
            return;

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Set by each reply click and true until the first one; openFlow and openTodoDetail read it,
     * so a later open reuses whatever the last reply click set.
     */
    boolean showKeyboard = true;
    @Override
    public void onReplyClick(View view, BinderFeed feed, boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
        if (adapter != null) {
            // A feed that the adapter's containsFeed reports is treated as deleted: the alert is
            // shown, with shouldRemove false, so dismissing it only refreshes the list instead of
            // opening the flow.
            if (adapter.containsFeed(feed)) {
                showFeedDeletedAlert(feed, false);
            } else if (mPresenter != null) {
                mPresenter.preOpenFlow(feed);
            }
        }
    }

    @Override
    public void onDismissClick(View view, BinderFeed feed) {
        if (adapter != null) {
            // Same check as a reply click; only when it fails does the presenter remove the
            // mention.
            if (adapter.containsFeed(feed)) {
                showFeedDeletedAlert(feed, false);
            } else if (mPresenter != null) {
                mPresenter.removeMention(feed);
            }
        }
    }

    @Override
    public void onBinderClick(View view, BinderFeed feed) {
        Log.i(TAG, "onBinderClick feed = {}", feed);
        if (mPresenter != null) {
            mPresenter.preOpenBinder(feed);
        }
    }

    @Override
    public void notifyItemsDeleted(List items, boolean isMessage) {
        Log.i(TAG, "notifyItemsDeleted");
        if (adapter == null) {
            return;
        }

        if (adapter != null) {
            // For messages, each deleted feed is removed and the rest are re-sorted once after the
            // loop; a null or empty list changes nothing. Other items go to the adapter's
            // registerFeeds instead.
            if (isMessage) {
                if (items != null && !items.isEmpty()) {
                    for (Object item : items) {
                        adapter.removeFeed((BinderFeed) item);
                    }
                    adapter.sortFeeds();
                }
            } else if (adapter != null) {
                adapter.registerFeeds(items);
            }
        }
    }

    @Override
    public void notifyItemsCreated(List items) {
        Log.i(TAG, "notifyItemsCreated");

    }

    @Override
    public void notifyItemsUpdated(List items) {
        Log.i(TAG, "notifyItemsUpdated");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openFlow(BinderFlow flow) {
        Navigator.navigateToFlow(getContext(), flow, showKeyboard, false, true);
    }

    @Override
    public void openBinder(UserBinder binder, BinderFeed feed) {
        // Nothing opens for a null binder; otherwise the search-result screen opens by the feed's
        // binder id, so feed must be non-null then.
        if (binder != null) {
            Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
        }
    }

    @Override
    public void showFeedDeletedAlert(BinderFeed feed, final boolean shouldRemove) {
        // Only onCancelled is handled: it removes the mention when shouldRemove is true and
        // refreshes the list either way.
        MXAlertDialog.showAlert(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                if (shouldRemove) {
                    if (mPresenter != null) {
                        mPresenter.removeMention(feed);
                    }
                }
                MentionFragment.this.refreshList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_activities_layout) {
            refreshList();
        }
    }

    @Override
    public void showNewActivitiesLayout(boolean show) {
        if (show) {
            if (newActivitiesLayout != null) {
                newActivitiesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (newActivitiesLayout != null) {
                newActivitiesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void openTodoDetail(BinderTodo todo) {
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);

        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", this.showKeyboard);
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putBoolean("arg_flow_detail_show_binder_name", true);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
    }
}
