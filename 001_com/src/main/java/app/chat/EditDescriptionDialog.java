/*
 * Dialog for editing a description. newInstance stores the starting text in the arguments.
 * onCreateDialog builds an alert with a six-line edit field prefilled from those arguments. Done
 * passes the edited text to the presenter given through setPresenter, and both buttons hide the
 * soft keyboard. The presenter is held only in a field, so when it is unset Done just closes the
 * dialog.
 */
package app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatPresenter;
import com.belrazo.binder.ui.util.UIDevice;

public class EditDescriptionDialog extends DialogFragment {
    private ChatPresenter presenter;

    /**
     * Keeping the text in the arguments lets onCreateDialog read it again when the dialog is
     * rebuilt.
     */
    public static EditDescriptionDialog newInstance(String description) {
    	EditDescriptionDialog EditDescriptionDialog = new EditDescriptionDialog();
        Bundle args = new Bundle();
        args.putString("description", description);
        EditDescriptionDialog.setArguments(args);
        return EditDescriptionDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Edit);
        final View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.editText);
        editText.setMinLines(6);
        // Falls back to an empty string when no description was stored.
        String description = super.getArguments().getString("description", "");
        editText.setText(description);
        // Puts the cursor after the existing text so typing appends. This is skipped for empty
        // text.
        if (!TextUtils.isEmpty(description)) {
            editText.setSelection(description.length());
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is sent as typed, including an empty string.
                if (EditDescriptionDialog.this.presenter != null) {
                    EditDescriptionDialog.this.presenter.updateDescription(editText.getText().toString());
                }
                UIDevice.hideSoftKeyboard(EditDescriptionDialog.this.getActivity(), editText);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(EditDescriptionDialog.this.getActivity(), editText);
            }
        });
        return builder.create();
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }
}
