/*
 * Long-pressing the reminder shows a one-item Remove popup under the fragment's reminder view and
 * hands the choice to RemoveReminderListener, built with this listener. Returning true consumes
 * the long press, so no click follows.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;

class ReminderLongClickListener implements View.OnLongClickListener {

    final TodoDetailFragment fragment;

    ReminderLongClickListener(TodoDetailFragment f) {
        fragment = f;
    }

    @Override
    public boolean onLongClick(View view) {

        PopupMenu popup = new PopupMenu(this.fragment.getContext(), fragment.mReminderView); //popup menu appear below the this.fragment.mReminderView
        //Adding menu items to the popup
        popup.getMenu().add(R.string.Remove);
        popup.setOnMenuItemClickListener(new RemoveReminderListener(this));

        popup.show();

        return true;
    }
}
