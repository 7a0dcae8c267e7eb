package com.belrazo.binder.ui.highlights.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.todo.FlowTodosPresenterImpl;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import todo.TodoDetailsFragment;

import java.util.List;

import org.parceler.Parcels;

public class FlowTodosFragment extends MvpFragment<FlowTodosPresenter> implements FlowTodosView, FlowTodosViewHolder.OnActionListener {

    private static final String TAG = "b";

    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FlowTodosAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        if (null != mPresenter) {
            // Runs on every resume, the first one after onCreate included, so the presenter's
            // binder interactor is reset each time the fragment comes back to the front.
            mPresenter.cleanupBinderInteractor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FlowTodosPresenterImpl();
        // Initialized with null arguments; from here on the presenter exists, but it gets its view
        // only in onViewCreated.
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow_todos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new FlowTodosAdapter();
        // The fragment itself receives the row clicks, onBinderClick and onItemClick.
        adapter.setActionListener(this);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTodos();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.light_blue,
                R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);

        View emptyView = view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);
        if (mPresenter != null) {
            // Done last so that presenter calls arriving from now on find the adapter and the
            // swipe layout already in place.
            mPresenter.onViewCreate(this);
        }

    }

    /**
     * Called from the swipe gesture and from the deleted-item alert. Scroll and clear come before
     * reload, so the old rows are gone while the new ones load.
     */
    public void refreshTodos() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        if (adapter != null) {
            adapter.clearItems();
        }

        if (null != mPresenter) {
            mPresenter.reload();
        }
    }

    @Override
    public void setListData(List data) {
        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    @Override
    public void hideRefreshIndicator() {
        // A detached fragment has no activity, and the refresh indicator is then left alone.
        if (getActivity() == null)
            return;

        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBinderClick(View view, AbsTodo item) {
        Log.i(TAG, "onBinderClick: todo={}", item);
        if (mPresenter != null) {
            mPresenter.preOpenBinder(item);
        }
    }

    @Override
    public void openBinder(UserBinder binder, BinderFeed feed) {
        if (binder != null) {
            // The binder only decides whether to go on; the binder id and the feed passed to the
            // search result both come from feed.
            Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
        }
    }

    @Override
    public void onItemClick(View view, AbsTodo item, boolean checkBoxItem) {
        // Only BinderTodo items open a detail; other AbsTodo kinds do nothing here, and the
        // checkBoxItem flag is not read.
        if (item instanceof BinderTodo) {
            if (mPresenter != null) {
                mPresenter.preOpenTodoDetail((BinderTodo) item);
            }
        }
    }

    @Override
    public void openTodoDetail(BinderTodo todo) {
        Bundle args = new Bundle();
        BinderTodoVO todoVO = new BinderTodoVO();
        // The entity is copied into a BinderTodoVO and wrapped with Parceler so it can travel in
        // the Bundle.
        todoVO.copyFrom(todo);

        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
        args.putBoolean("arg_flow_detail_show_keyboard", false);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putInt("arg_start_from_tag", 1);
        args.putBoolean("arg_flow_detail_show_binder_name", true);
        // The detail opens without the keyboard, with edit focus cleared, with the binder name
        // shown and with start-from tag 1.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
    }

    @Override
    public void showFeedDeletedAlert() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                // Cancelling the alert runs a full refresh of the list.
                refreshTodos();
            }
        });
    }
}
