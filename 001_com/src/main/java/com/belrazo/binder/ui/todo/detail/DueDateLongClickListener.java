/*
 * Long-pressing the due date shows a one-item Remove popup under the fragment's due-date view and
 * hands the choice to RemoveDueDateListener, built with this listener. Returning true consumes the
 * long press, so no click follows.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;

class DueDateLongClickListener implements View.OnLongClickListener {

    final TodoDetailFragment fragment;

    DueDateLongClickListener(TodoDetailFragment f) {
        fragment = f;
    }

    @Override
    public boolean onLongClick(View view) {

        PopupMenu popup = new PopupMenu(this.fragment.getContext(), fragment.mDueDateView); //popup menu appear below the this.fragment.mDueDateView
        //Adding menu items to the popup
        popup.getMenu().add(R.string.Remove);
        popup.setOnMenuItemClickListener(new RemoveDueDateListener(this));

        popup.show();

        return true;
    }
}
