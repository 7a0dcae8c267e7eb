package com.belrazo.binder.ui.flow;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the newest activity in view when the flow list gets shorter, as it does when the keyboard
 * opens for a reply: the list is scrolled to its last row unless the user is scrolling it.
 */
class FlowLayoutChangeListener implements View.OnLayoutChangeListener {
    final AbsFlowDetailsFragment fragment;

    FlowLayoutChangeListener(AbsFlowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final RecyclerView list = fragment.recyclerView;
        if (list == null || fragment.adapter == null) {
            return;
        }
        // Only a shrink of a list that was already laid out (oldBottom 0 is the first layout).
        if (oldBottom != 0 && bottom < oldBottom && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            final int last = fragment.adapter.getItemCount() - 1;
            if (last > 0) {
                list.post(() -> list.scrollToPosition(last));
            }
        }
    }
}
