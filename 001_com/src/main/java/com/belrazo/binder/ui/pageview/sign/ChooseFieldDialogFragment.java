package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;

/**
 * Asks which kind of sign field to place where the user tapped while assigning fields: signature,
 * initials, date, text or check box. The choice goes to the listener as a field id.
 */
public class ChooseFieldDialogFragment extends DialogFragment {

    public static final int FIELD_SIGNATURE = 0;
    public static final int FIELD_INITIALS = 1;
    public static final int FIELD_DATE = 2;
    public static final int FIELD_TEXT = 3;
    public static final int FIELD_CHECKBOX = 4;

    /**
     * Hears the kind of field the user chose.
     */
    public interface ChooseFieldListener {
        void addSignField(int fieldId);
    }

    private static final int[] FIELD_IDS = {
            FIELD_SIGNATURE, FIELD_INITIALS, FIELD_DATE, FIELD_TEXT, FIELD_CHECKBOX
    };

    private ChooseFieldListener listener;

    public void setChooseFieldListener(ChooseFieldListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] labels = {
                getString(R.string.Signature),
                getString(R.string.Initials),
                getString(R.string.Date),
                getString(R.string.Text),
                getString(R.string.Checkbox)
        };
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Add_Field)
                .setItems(labels, (dialog, which) -> {
                    if (listener != null) {
                        listener.addSignField(FIELD_IDS[which]);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
