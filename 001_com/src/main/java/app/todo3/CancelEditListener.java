/*
 * Handles the Cancel button of the comment edit dialog by hiding the soft keyboard from the
 * dialog's text field; the comment itself is left unchanged.
 */
package app.todo3;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.ui.util.UIDevice;

class CancelEditListener implements DialogInterface.OnClickListener {
    final CommentMenuListener menuListener;
    final EditText text;

    CancelEditListener(CommentMenuListener menuListener, EditText text) {
        this.menuListener = menuListener;
        this.text = text;
    }

    public void onClick(DialogInterface v, int id) {
        UIDevice.hideSoftKeyboard(this.menuListener.fragment.getActivity(), this.text);
    }
}
