/*
 * Enters sign-now mode on the UI thread for the callback's fragment: it shows a tap-to-sign toast,
 * starts signing on the primary page and switches the action panel to sign mode with primary
 * actions disabled.
 */
package com.belrazo.binder.ui.pageview;

import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.page.PageFragment;

/**
 * Executed after starting sign now module at UI thread
 */
class StartSignNowRunnable implements Runnable {
    final StartSignNowCallback callback;

    StartSignNowRunnable(StartSignNowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Checked again because time passes between the callback's own check and this posted run.
        if (callback.fragment.getActivity() != null) {
            Toast.makeText(callback.fragment.getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
            PageFragment pageFragment = callback.fragment.getPrimaryFragment();
            pageFragment.startSign(true);
            callback.fragment.actionPanel.setSignModeEnabled(true);
            callback.fragment.updatePageIndicator();
            callback.fragment.actionPanel.updateSignActionBar();
            callback.fragment.actionPanel.setPrimaryActionsEnabled(false);
        }
    }
}
