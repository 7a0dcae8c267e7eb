package com.belrazo.binder.ui.todo.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * The Remove item of the reminder long-press menu: clears the user's reminder (0 means none).
 */
class RemoveReminderListener implements PopupMenu.OnMenuItemClickListener {

    final ReminderLongClickListener longClickListener;

    RemoveReminderListener(ReminderLongClickListener l) {
        longClickListener = l;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        TodoDetailPresenter presenter = longClickListener.fragment.mPresenter;
        if (presenter != null) {
            presenter.setRemindMe(0L);
        }
        return true;
    }
}
