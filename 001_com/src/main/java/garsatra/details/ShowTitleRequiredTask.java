/*
 * Runs after an empty title has lost focus. If the holder's titleAlertEnabled flag allows it,
 * shows the title-required alert, whose cancel returns focus to the title, then sets the flag back
 * to true either way.
 */
package garsatra.details;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.MXAlertDialog;

class ShowTitleRequiredTask implements Runnable {

    final PureTodoDetailsViewHolder holder;
    final View view;

    ShowTitleRequiredTask(PureTodoDetailsViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        if (holder.titleAlertEnabled) {
            MXAlertDialog.showAlert(view.getContext(),
                    ApplicationDelegate.getString(R.string.To_Do_title_is_required),
                    R.string.OK, new FocusTitleListener(this));
        }
        holder.titleAlertEnabled = true;
    }
}
