/*
 * Applies the edit from the comment dialog's Done button: hides the keyboard, then passes the
 * field's text to the presenter's updateComment for the comment held by the menu listener,
 * skipping the update when no presenter exists.
 */
package app.todo3;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.ui.util.UIDevice;

class EditCommentListener implements DialogInterface.OnClickListener {
    final CommentMenuListener menuListener;
    final EditText text;

    EditCommentListener(CommentMenuListener menuListener, EditText text) {
        this.menuListener = menuListener;
        this.text = text;
    }

    public void onClick(DialogInterface v, int id) {
        UIDevice.hideSoftKeyboard(this.menuListener.fragment.getActivity(), this.text);
        String newText = this.text.getText().toString();
        if (this.menuListener.fragment.mPresenter != null) {
            this.menuListener.fragment.mPresenter.updateComment(this.menuListener.comment, newText);
        }

    }
}
