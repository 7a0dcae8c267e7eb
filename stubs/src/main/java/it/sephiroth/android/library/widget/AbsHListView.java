/*
 * Unlike the library's list, which measures each item at its own width, every item here takes the
 * width the first item measured, and that width is kept until a new adapter is set, so the scroll
 * range and the visible positions are plain multiples of it.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Stand-in for HListView's {@code AbsHListView} (not served by any registry): a horizontal list.
 * Items stand side by side, each as wide as the first item measures; only the items in view are
 * children, and views leaving the view are reused per view type. Drag and fling scroll it, a tap
 * clicks an item, a long press opens the item's context menu, and single or multiple choice marks
 * items checked (a checked child is activated, and checked where it is {@link Checkable}).
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    /** The action mode of multiple choice while one is open. */
    public ActionMode choiceActionMode;

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            rememberSyncState();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    private final SparseBooleanArray checkStates = new SparseBooleanArray();
    private int choiceMode = CHOICE_MODE_NONE;
    private int firstPosition;
    private int scrollOffset;
    private int itemWidth;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean longPressed;
    private ContextMenu.ContextMenuInfo contextMenuInfo;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            View child = childAt(downX);
            if (child != null && !dragging) {
                int position = firstPosition + indexOfChild(child);
                contextMenuInfo = new AdapterContextMenuInfo(child, position, adapter.getItemId(position));
                longPressed = showContextMenuForChild(child);
            }
        }
    };

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrap.clear();
        checkStates.clear();
        scrollOffset = 0;
        itemWidth = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    public void setChoiceMode(int mode) {
        choiceMode = mode;
        if (mode == CHOICE_MODE_NONE) {
            checkStates.clear();
        }
    }

    public void setItemChecked(int position, boolean checked) {
        if (choiceMode == CHOICE_MODE_NONE) {
            return;
        }
        if (choiceMode == CHOICE_MODE_SINGLE && checked) {
            checkStates.clear();
        }
        if (checked) {
            checkStates.put(position, true);
        } else {
            checkStates.delete(position);
        }
        refreshCheckedChildren();
    }

    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    /** Clears every checked item. */
    public void clearChoices() {
        checkStates.clear();
        refreshCheckedChildren();
    }

    /** Scrolls so that the item at the position stands in view. */
    public void setSelection(int position) {
        // In the library, setSelection makes the item the first one in view. Here, once the item
        // width is known, it scrolls only as far as needed to bring the item fully into view.
        // Before the first layout it falls back to syncPosition, which onLayout turns into
        // scrolling the item to the left edge.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (itemWidth <= 0 || getWidth() == 0) {
            syncPosition = position;
            requestLayout();
            return;
        }
        int left = position * itemWidth;
        if (left < scrollOffset) {
            scrollOffset = left;
        } else if (left + itemWidth > scrollOffset + contentWidth()) {
            scrollOffset = left + itemWidth - contentWidth();
        }
        clampScroll();
        requestLayout();
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxScroll() {
        if (adapter == null || itemWidth <= 0) {
            return 0;
        }
        return Math.max(0, adapter.getCount() * itemWidth - contentWidth());
    }

    private void clampScroll() {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = obtainView(0);
            measureChild(first, heightMeasureSpec);
            int wanted = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            recycle(first, 0);
        }
        setMeasuredDimension(width, height);
    }

    private void measureChild(View child, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        int childHeightSpec;
        int available = MeasureSpec.getSize(parentHeightSpec) - getPaddingTop() - getPaddingBottom();
        if (lp != null && lp.height >= 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.UNSPECIFIED) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp != null && lp.height == LayoutParams.MATCH_PARENT) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        int childWidthSpec = lp != null && lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convert = null;
        ArrayList<View> list = type >= 0 ? scrap.get(type) : null;
        if (list != null && !list.isEmpty()) {
            convert = list.remove(list.size() - 1);
        }
        View view = adapter.getView(position, convert, this);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private void recycle(View view, int position) {
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayList<View> list = scrap.get(type);
        if (list == null) {
            list = new ArrayList<>();
            scrap.put(type, list);
        }
        list.add(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycleChild(i);
        }
        removeAllViewsInLayout();
        dataChanged = false;
        if (adapter == null || adapter.getCount() == 0) {
            firstPosition = 0;
            return;
        }
        int count = adapter.getCount();
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        if (itemWidth <= 0) {
            View first = obtainView(0);
            measureChild(first, heightSpec);
            itemWidth = Math.max(1, first.getMeasuredWidth());
            recycle(first, 0);
        }
        if (syncPosition >= 0) {
            int position = Math.min(syncPosition, count - 1);
            syncPosition = -1;
            int left = position * itemWidth;
            if (left < scrollOffset || left + itemWidth > scrollOffset + contentWidth()) {
                scrollOffset = left;
            }
        }
        clampScroll();
        firstPosition = Math.min(scrollOffset / itemWidth, count - 1);
        int x = getPaddingLeft() + firstPosition * itemWidth - scrollOffset;
        int top = getPaddingTop();
        for (int position = firstPosition; position < count && x < getWidth(); position++) {
            View child = obtainView(position);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            measureChild(child, heightSpec);
            int h = child.getMeasuredHeight();
            child.layout(x, top, x + itemWidth, top + h);
            applyChecked(child, position);
            x += itemWidth;
        }
    }

    private void recycleChild(int index) {
        if (adapter != null && firstPosition + index < adapter.getCount()) {
            recycle(getChildAt(index), firstPosition + index);
        }
    }

    private void applyChecked(View child, int position) {
        boolean checked = checkStates.get(position);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
        child.setActivated(checked);
    }

    private void refreshCheckedChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            applyChecked(getChildAt(i), firstPosition + i);
        }
    }

    private View childAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                return child;
            }
        }
        return null;
    }

    private void scrollByPixels(int dx) {
        int old = scrollOffset;
        scrollOffset += dx;
        clampScroll();
        if (old != scrollOffset) {
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            clampScroll();
            requestLayout();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                longPressed = false;
                scroller.forceFinished(true);
                if (isLongClickable()) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPress);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollByPixels((int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vx = (int) velocityTracker.getXVelocity();
                    if (Math.abs(vx) > minFling) {
                        // A fling stops hard at 0 and maxScroll(), with no over-scroll and no edge
                        // glow, unlike the library's list.
                        scroller.fling(scrollOffset, 0, -vx, 0, 0, maxScroll(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else if (!longPressed) {
                    onTap(ev.getX());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void onTap(float x) {
        View child = childAt(x);
        if (child == null || adapter == null) {
            return;
        }
        int position = firstPosition + indexOfChild(child);
        if (!adapter.isEnabled(position)) {
            return;
        }
        if (choiceMode == CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
        } else if (choiceMode == CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !checkStates.get(position));
        }
        performItemClick(child, position, adapter.getItemId(position));
    }
}
