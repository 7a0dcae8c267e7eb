package com.belrazo.binder.ui.todo.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * The Remove item of the due-date long-press menu: clears the to-do's due date (0 means none).
 */
class RemoveDueDateListener implements PopupMenu.OnMenuItemClickListener {

    final DueDateLongClickListener longClickListener;

    RemoveDueDateListener(DueDateLongClickListener l) {
        longClickListener = l;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        TodoDetailPresenter presenter = longClickListener.fragment.mPresenter;
        if (presenter != null) {
            presenter.setDueDate(0L);
        }
        return true;
    }
}
