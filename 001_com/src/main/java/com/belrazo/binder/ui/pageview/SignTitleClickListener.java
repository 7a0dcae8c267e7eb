package com.belrazo.binder.ui.pageview;

import android.view.View;

/**
 * Lets the user pick another signee when the assignee title in the sign bar is tapped.
 */
class SignTitleClickListener implements View.OnClickListener {

    final AssignFieldsRunnable runnable;

    SignTitleClickListener(AssignFieldsRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        runnable.fragment.openSignerChooser();
    }
}
