/*
 * Runs the deferred part of the empty-title check posted by onTitleFocusChanged: it shows a
 * required-title alert with an OK button only while the holder's titleAlertEnabled flag is set.
 */
package com.belrazo.binder.ui.flow;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.MXAlertDialog;

class EmptyTitleRunnable implements Runnable
{
    final View view;

    final BaseFlowDetailsViewHolder holder;

    EmptyTitleRunnable(BaseFlowDetailsViewHolder flowDetailsViewHolder, View view)
    {
        holder = flowDetailsViewHolder;
        this.view = view;
    }

    @Override
    public void run()
    {
        if (holder.titleAlertEnabled)
        {
            MXAlertDialog.showAlert(view.getContext(),
                    ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK,
                    new EmptyTitleAlertListener(EmptyTitleRunnable.this));
        }
        // The flag is always re-armed here, so clearing it suppresses only one alert.
        holder.titleAlertEnabled = true;
    }
}
