/*
 * When the title-required alert is cancelled, puts focus back on the holder's title field and
 * opens the soft keyboard so a title can be typed.
 */
package garsatra.details;


import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;

class FocusTitleListener implements MXAlertDialog.OnAlertDialogListener {

    final ShowTitleRequiredTask task;

    FocusTitleListener(ShowTitleRequiredTask instance) {
        task = instance;
    }

    @Override
    public void onCancelled() {
        task.holder.titleView.requestFocus();
        AndroidUtils.showSoftKeyboard(task.view.getContext(), task.view);
    }
}
