/*
 * Restores the panel after the stroke-size popup closes: shows secondaryPanel3 again, closes the
 * colour chooser through setPanelVisibility(false), which shows the secondary toolbar, and tells
 * the listener the window closed.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

class StrokeSizeDismissTask implements Runnable {
    final StrokeSizeDismissListener listener;

    StrokeSizeDismissTask(final StrokeSizeDismissListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (this.listener.panel.secondaryPanel3 != null) {
            this.listener.panel.secondaryPanel3.setVisibility(View.VISIBLE);
        }
        this.listener.panel.setPanelVisibility(false);
        if (this.listener.panel.listener != null) {
            this.listener.panel.listener.onStrokeSizeWindowClosed();
        }
    }
}
