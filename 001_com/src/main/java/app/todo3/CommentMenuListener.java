/*
 * Acts on the Edit or Delete choice from a comment's long-press popup menu. Edit opens a dialog
 * prefilled with the comment's current text, whose Done and Cancel buttons are handled by
 * EditCommentListener and CancelEditListener; both read the fragment and comment held here. Delete
 * goes straight to the fragment's presenter, and is skipped when there is no presenter.
 */
package app.todo3;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;

class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TodoCommentsFragment fragment;
    final BinderComment comment;

    CommentMenuListener(TodoCommentsFragment fragment, BinderComment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids 1 and 2 match the Edit and Delete items that the fragment adds in its
        // long-click handler.
        if (item.getItemId() == 1) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.fragment.getActivity(), R.style.MXAlertDialog);
            dlgBuilder.setTitle(R.string.Edit);
            View editComent = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            final EditText text = editComent.findViewById(R.id.editText);
            text.setText(this.comment.getText());
            dlgBuilder.setView(editComent);
            dlgBuilder.setPositiveButton(R.string.Done, new EditCommentListener(this, text));
            dlgBuilder.setNegativeButton(android.R.string.cancel, new CancelEditListener(this, text));
            Dialog dialog = dlgBuilder.create();
            // Asks for the keyboard to be visible when the dialog opens, so the text can be edited
            // right away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        } else if (item.getItemId() == 2 && this.fragment.mPresenter != null) {
            this.fragment.mPresenter.deleteComment(this.comment);
        }

        return true;
    }
}
