/*
 * Posts StrokeSizeDismissTask on the panel's handler when the stroke-size popup closes, so the
 * panel is restored after the dismiss callback returns.
 */
package com.belrazo.binder.ui.pageview;

import android.widget.PopupWindow;

class StrokeSizeDismissListener implements PopupWindow.OnDismissListener {
    final PageDetailPanel panel;

    StrokeSizeDismissListener(final PageDetailPanel panel) {
        this.panel = panel;
    }

    public void onDismiss() {
        this.panel.handler.post((Runnable)new StrokeSizeDismissTask(this));
    }
}
