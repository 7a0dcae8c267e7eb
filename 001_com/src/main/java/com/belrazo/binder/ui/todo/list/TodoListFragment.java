package com.belrazo.binder.ui.todo.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.d;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BasePresenterFragment;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoListFragment extends BasePresenterFragment<TodoListPresenter>
        implements TodoListView, View.OnClickListener, AdapterView.OnItemClickListener,
        TodoListAdapter.TaskActionListener, TextWatcher, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = TodoListFragment.class.getSimpleName();

    private EditText searchEditText = null;
    private UserBinder userBinder;
    private RelativeLayout emptyView;
    /**
     * Starts as CUSTOMIZE, the order a drag switches to and the only one for which the sort popup
     * checks no item.
     */
    private SortOrder sortOrder = SortOrder.CUSTOMIZE;
    private TodoListAdapter adapter;
    private Handler handler = new Handler();
    private AbsTodo selectedTodo = null;
    private TodoDetailFragment.OnOpenTodoListener openTodoListener;

    /**
     * Each value is both the order attribute of a sort menu item and the index of the popup item
     * to check, so the menu items must follow this order.
     */
    public enum SortOrder {
        PRIORITY(0), DUE_DATE(1), ALPHABETICALLY(2), ASSIGNEE(3), CUSTOMIZE(4);

        private int value;

        private SortOrder(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the values; any unmatched number, such as 7, falls back to CUSTOMIZE
         * instead of failing.
         */
        public static SortOrder fromValue(int value) {
            for (SortOrder order : SortOrder.values()) {
                if (order.getValue() == value) {
                    return order;
                }
            }
            return CUSTOMIZE;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reads "lazy_loading_enabled" with a default of true, and a fragment with no arguments at all
     * is lazy as well, so only an explicit false turns lazy loading off.
     */
    private boolean isLazyLoadingEnabled() {
        if (getArguments() == null) {
            return true;
        } else {
            return getArguments().getBoolean("lazy_loading_enabled", true);
        }
    }

    @Override
    public void onTaskChecked(AbsTodo todo, boolean checked) {
        presenter.completeTodo(todo, checked);
    }

    @Override
    public void onTaskMarked(AbsTodo todo, boolean marked) {
        presenter.flagTodo(todo, marked);
    }

    /**
     * Jumps the list to the given adapter position.
     */
    @Override
    public void onScroll(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onTaskReorder(AbsTodo priorTodo, AbsTodo followingTodo) {
        presenter.reorderTodo(priorTodo, followingTodo);
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                if (adapter != null) {
                    if (sortOrder != SortOrder.CUSTOMIZE) {
                        sortOrder = SortOrder.CUSTOMIZE;
                        refreshTodos();
                        adapter.moveTask(from, to);
                    } else {
                        adapter.moveTask(from, to);
                    }
                }
            }
        }
    };

    /**
     * The order is stored even when the adapter is null, so the popup still checks it later.
     */
    private void applySortOrder(SortOrder order) {
        this.sortOrder = order;
        if (adapter != null) {
            adapter.sortBy(sortOrder);
        }
    }

    /**
     * Sets the adapter only if none is attached, so repeated visibility calls don't reset the
     * list.
     */
    private void attachAdapter() {
        Log.d(TAG, "onVisible(), begin");
        if (getListAdapter() == null) {
            this.setListAdapter(adapter);
        }
        Log.d(TAG, "onVisible(), end");
    }

    private void detachAdapter() {
        Log.d(TAG, "onInvisible(), begin");
        this.setListAdapter(null);
        Log.d(TAG, "onInvisible(), end");
    }

    /**
     * The copy is taken before clear() so the items to re-add are held outside the adapter; needs
     * a non-null adapter.
     */
    private void refreshTodos() {
        List<AbsTodo> todos = new ArrayList<>();
        todos.addAll(adapter.getTodos());
        ((FilterableDynamicArrayAdapter) adapter).clear();
        ((FilterableDynamicArrayAdapter) adapter).addAll(todos);
    }

    /**
     * Needs emptyView to be found first, so it only works from onViewCreated on. Writers get the
     * empty view with its add icon; others get no empty view, and an empty list just shows blank.
     */
    private void updateEmptyView() {
        if (presenter != null && presenter.canWrite()) {
            emptyView.setVisibility(View.VISIBLE);
            getListView().setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
            // dont show add icon in empty view if user doesnt have
            // any permission
            getListView().setEmptyView(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists before any view, so presenter callbacks and list setup can always
        // reach it.
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setMarkMode(true);

        //get binder instance from arguments
        userBinder = null;
        // Unwraps the "UserBinderVO" parcelable with Parceler and converts it; a missing argument
        // leaves userBinder null.
        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")))
                    .toUserBinder();
        }

        if (userBinder == null) {
            presenter = new app.todo4.MyTodoListPresenter();
        } else {
            presenter = new app.todo4.BinderTodoListPresenter();
            adapter.setReadOnly(!userBinder.canWrite());
        }

        // Called even when userBinder is null, which is the personal-list case.
        presenter.initialize(userBinder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return mRootView;
    }

    /**
     * Builds the drag controller for the list, passing it the main_relative_layout id and the
     * list_cell_selected colour.
     */
    public d.a_2 createDragController(DragSortListView listView) {
        TodoDragController dc = new TodoDragController(listView);
        dc.c(R.id.main_relative_layout);
        dc.b(true);
        dc.b(this.getResources()
                .getColor(R.color.list_cell_selected));
        dc.d(2);
        return dc;
    }

    public class TodoDragController extends d.a_2 {

        DragSortListView dragListView;
        /**
         * -1 means not measured yet; it is filled once from the first float view.
         */
        private int floatViewHeight = -1;
        /**
         * Last position given to a(int); a(View, Point, Point) uses it to choose which side to
         * clamp to.
         */
        private int touchPosition;

        public TodoDragController(DragSortListView listView) {
            super(listView);
            this.dragListView = listView;
        }

        /**
         * Returns -1 when the superclass result equals getSelectableCount, and also when the touch
         * x is at or past the list width. Example: with a selectable count of 5, a result of 5
         * gives -1, while 3 with x inside the list gives 3.
         */
        @Override
        public int c(MotionEvent ev) {
            int position = super.a(ev);
            if (position == adapter.getSelectableCount()) {
                return -1;
            } else {
                int width = dragListView.getWidth();
                if ((int) ev.getX() < width) {
                    return position;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public View a(int position) {
            // Recorded before the reorder check, so it is updated even when the drag is refused.
            this.touchPosition = position;
            if (!adapter.canReorder(position)) {
                return null;
            }
            return super.a(position);
        }

        /**
         * Example: selectable count 4 and first visible position 1 give child 3 as the dividing
         * row. A drag from 6 has its y raised to at least that row's bottom plus the divider
         * height. A drag from 2 has its top capped at the row's top minus the divider height and
         * the float view's height. When the row is off screen, getChildAt returns null and nothing
         * is clamped.
         */
        @Override
        public void a(View floatView, Point floatPoint, Point touchPoint) {
            int firstPos = dragListView.getFirstVisiblePosition();
            int dividerHeight = ((ListView) dragListView).getDividerHeight();

            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }

            // getChildAt takes an index among visible children, hence subtracting the first
            // visible position.
            View divider = dragListView.getChildAt(adapter.getSelectableCount()
                    - firstPos);

            // keep the float view on the same side of the divider row it started from
            if (divider != null) {
                if (this.touchPosition > adapter.getSelectableCount()) {
                    int upBound = divider.getBottom() + dividerHeight;
                    if (floatPoint.y < upBound) {
                        floatPoint.y = upBound;
                    }
                } else {
                    int downBound = divider.getTop() - dividerHeight
                            - floatView.getHeight();
                    if (floatPoint.y > downBound) {
                        floatPoint.y = downBound;
                    }
                }
            }

        }

        @Override
        public void a(View floatView) {
            // intentionally empty
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be found before updateEmptyView, which reads it.
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);

        updateEmptyView();

        getListView().setOnItemClickListener(this);

        ((DragSortListView) getListView()).setDropListener(dropListener);
        // The same controller serves as float view manager and touch listener, and dragging starts
        // disabled.
        d.a_2 controller = createDragController((DragSortListView) getListView());
        ((DragSortListView) getListView()).setFloatViewManager(controller);
        ((DragSortListView) getListView()).setOnTouchListener(controller);
        ((DragSortListView) getListView()).setDragEnabled(false);

        // Hides the soft keyboard as soon as the list leaves the idle scroll state.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);

        // Attaches right away when already visible, whatever the lazy setting; setUserVisibleHint
        // handles later changes.
        if (getUserVisibleHint()) {
            attachAdapter();
        }

        // Called last, so presenter callbacks arrive after the listeners and adapter are set up.
        presenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().requestFocus();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item's order attribute carries the SortOrder value; returning false reports the
        // click as not consumed.
        SortOrder sortOrder = SortOrder.fromValue(item.getOrder());
        applySortOrder(sortOrder);
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without lazy loading, visibility changes leave the adapter alone, and onActivityCreated
        // attaches it instead.
        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                attachAdapter();
            } else {
                detachAdapter();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Non-lazy fragments get the adapter once, regardless of visibility.
        if (!isLazyLoadingEnabled()) {
            this.setListAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the attached list adapter and records the position in the adapter
        // before the presenter handles the click.
        selectedTodo = (AbsTodo) getListAdapter().getItem(position);
        adapter.setSelectedPosition(position);

        presenter.onTodoClicked(selectedTodo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info.position >= getListAdapter().getCount()) {// cancel click footer
                return true;
            }
            BinderTodo tmpTodo = (BinderTodo) getListAdapter().getItem(info.position);
            if (item.getOrder() == 1 && tmpTodo != null) {
                ClipboardUtil.copyToClipboard(getActivity(), tmpTodo.getName());
                UIDevice.showToastMessageCenter(getActivity(), getString(R.string.Copied_Successfully));

            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sort:
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(this);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_todo_sort, popup.getMenu());
                // The item to check is found by index, so the sort order's value picks the menu
                // position; CUSTOMIZE checks nothing.
                if (sortOrder != SortOrder.CUSTOMIZE) {
                    MenuItem item = popup.getMenu().getItem(sortOrder.getValue());
                    item.setChecked(true);
                }
                popup.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each change re-filters the adapter with the whole current search text.
            adapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void showTodoList(List<AbsTodo> todoList) {
        // A null list leaves the adapter empty; any items are added and then sorted before the
        // refresh.
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.addAll(todoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            for (AbsTodo todo : todoList) {
                adapter.remove(todo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnOpenTodoListener(TodoDetailFragment.OnOpenTodoListener listener) {
        this.openTodoListener = listener;
    }

    @Override
    public void openTodoDetail(AbsTodo todo) {
        // Does nothing until a listener is set through setOnOpenTodoListener.
        if (openTodoListener != null) {
            openTodoListener.openTodo(todo, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 256 finishes the host activity; every other result goes to
        // the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 256) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean isAdmin) {
        // Recomputes the empty view, then makes the adapter read-only for non-admins and redraws.
        updateEmptyView();

        if (adapter != null) {
            adapter.setReadOnly(!isAdmin);
            adapter.notifyDataSetChanged();
        }
    }
}
