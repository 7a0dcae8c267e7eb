/*
 * Keeps the items in a private list, draws each through holders made by the host's factory, and
 * tracks one selected index. Every selection change goes through select(), which stores the index,
 * rebinds all visible cells so each holder can compare its own position with the selected one, and
 * tells the listener. The scroll methods select first and scroll after. Until
 * setViewHolderInterface is called the list reports no items, so nothing is drawn.
 */
package com.belrazo.binder.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.meet.ClickableViewHolder;

/**
 * A horizontal strip of day cells with one selected day. The host supplies the cells
 * (ViewHolderInterface) and hears which day is selected and when the user touches the strip.
 * A user scroll selects the first fully visible day once the strip comes to rest.
 */
public class CalendarView extends RecyclerView {

    public interface ViewHolderInterface {
        /**
         * Each returned holder is later bound with the item, its position and the current selected
         * position.
         */
        ClickableViewHolder getViewHolder(ViewGroup parent, int viewType);
    }

    public interface CalendarViewEventListener {
        /**
         * Called on every select(), including calls from scrollToItem and smoothScrollToItem and
         * repeats of the position already selected.
         */
        void onItemSelect(int position);

        /**
         * Gets each touch before the list handles it; it cannot consume the event.
         */
        void onTouch(View v, MotionEvent event);
    }

    private final List datas = new ArrayList();
    private final LinearLayoutManager layoutManager;
    private ViewHolderInterface viewHolderInterface;
    private CalendarViewEventListener listener;
    /**
     * Starts at 0 and stays 0 even while the list is empty.
     */
    private int selectedPosition = 0;
    /**
     * Set only by a drag, so a programmatic smooth scroll that comes to rest selects nothing,
     * while a fling after a drag still does.
     */
    private boolean userDragging;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(new DayAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    userDragging = true;
                } else if (newState == SCROLL_STATE_IDLE && userDragging) {
                    userDragging = false;
                    // With one cell wider than the strip no cell is fully visible, so the first
                    // partly visible one is used.
                    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (first == NO_POSITION) {
                        first = layoutManager.findFirstVisibleItemPosition();
                    }
                    if (first != NO_POSITION) {
                        select(first);
                    }
                }
            }
        });
    }

    public void setViewHolderInterface(ViewHolderInterface viewHolderInterface) {
        this.viewHolderInterface = viewHolderInterface;
    }

    public void setListener(CalendarViewEventListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (listener != null) {
            listener.onTouch(this, e);
        }
        return super.onTouchEvent(e);
    }

    /**
     * Replaces the days; the selection is kept when it is still in range.
     */
    public void setDatas(List items) {
        datas.clear();
        if (items != null) {
            datas.addAll(items);
        }
        // With position 5 selected and three new items, the index falls back to 0; the listener is
        // not told of this.
        if (selectedPosition >= datas.size()) {
            selectedPosition = 0;
        }
        getAdapter().notifyDataSetChanged();
    }

    public void refreshItems() {
        getAdapter().notifyDataSetChanged();
    }

    public int getFirstItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * A position outside the items is ignored without selecting or notifying.
     */
    public void smoothScrollToItem(int position) {
        if (position < 0 || position >= datas.size()) {
            return;
        }
        select(position);
        smoothScrollToPosition(position);
    }

    public void scrollToItem(int position) {
        if (position < 0 || position >= datas.size()) {
            return;
        }
        select(position);
        // Offset 0 lines the item up with the strip's start edge.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private void select(int position) {
        selectedPosition = position;
        // The previous index is not kept, so every cell is rebound instead of just the old and new
        // ones.
        getAdapter().notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelect(position);
        }
    }

    private class DayAdapter extends Adapter<ClickableViewHolder> {
        @NonNull
        @Override
        public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewHolderInterface.getViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
            holder.bind(datas.get(position), position, selectedPosition);
        }

        @Override
        public int getItemCount() {
            // Reporting zero while no factory is set keeps onCreateViewHolder from being called
            // before one exists.
            return viewHolderInterface == null ? 0 : datas.size();
        }
    }
}
