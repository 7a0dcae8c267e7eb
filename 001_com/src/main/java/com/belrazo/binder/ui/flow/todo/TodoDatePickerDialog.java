/*
 * Adds an optional Remove button to the material date picker and routes its clicks to a listener.
 * The button appears only when the arguments carry the "showCustomButton" flag, and it is tinted
 * with the branding colour. A click on it dismisses the dialog, then hands the dialog's fragment
 * tag and the clicked view to the registered OnCustomButtonListener. Every other click goes to the
 * picker's own handling.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class TodoDatePickerDialog extends DatePickerDialog {
    private OnCustomButtonListener customButtonListener;

    public interface OnCustomButtonListener {
        public void onCustomButtonClick(String tag, View view);
    }

    public void setOnCustomButtonListener(OnCustomButtonListener listener) {
        customButtonListener = listener;
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already closing. With no
     * listener set, the button only closes the dialog.
     */
    private void handleCustomButtonClick(View v) {
        super.dismiss();
        if (customButtonListener != null) {
            customButtonListener.onCustomButtonClick(super.getTag(), v);
        }
    }

    /**
     * A dialog created without an arguments bundle never shows the custom button, and a missing
     * flag counts as false.
     */
    private boolean hasCustomButton() {
        if (super.getArguments() == null)
            return false;

        return super.getArguments().getBoolean("showCustomButton", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup viewGroup = view.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_done_background);
        // If the picker layout has no done-button bar, or the flag is off, the stock view is
        // returned untouched.
        if (viewGroup != null && hasCustomButton()) {
            final Button btn = (Button) inflater.inflate(R.layout.datepicker_custom_button, null, false);
            btn.setOnClickListener(this);
            int brandingColor = OrgBranding.getInstance().getBrandingColor();
            btn.setTextColor(brandingColor);
            btn.setText(com.belrazo.binder.R.string.Remove);
            // Index 1 places the button after the bar's first child instead of appending it at the
            // end.
            viewGroup.addView(btn, 1);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only a view with the custom id goes to the listener; the picker's own buttons fall
        // through to the superclass.
        if (view.getId() == R.id.custom) {
            handleCustomButtonClick(view);
        } else {
            super.onClick(view);
        }
    }
}
