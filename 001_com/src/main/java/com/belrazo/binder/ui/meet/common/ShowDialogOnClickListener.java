/*
 * Opens an options dialog for an AbsMeetFragment when a view is clicked. The fragment builds the
 * option adapter for that view, or returns null to show nothing, and gets back the item id of
 * whichever row is chosen. The dialog is stored in the fragment's dialog field before it is shown.
 */
package com.belrazo.binder.ui.meet.common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;

class ShowDialogOnClickListener implements View.OnClickListener {
    final AbsMeetFragment fragment;

    ShowDialogOnClickListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter adapter = fragment.createOptionsAdapter(view, builder);
        if (adapter == null) {
            return;
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the adapter's item id for the row rather than its position, though for a
                // plain ArrayAdapter the two are the same.
                int itemId = (int) adapter.getItemId(which);
                fragment.onOptionSelected(itemId);
            }
        });

        fragment.dialog = builder.create();
        fragment.dialog.show();
    }
}
