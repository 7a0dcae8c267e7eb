/*
 * Enters sign mode for a signature file on the UI thread. It starts signing on the primary page,
 * switches the action panel to sign mode with the file name as title and primary actions off, then
 * after 50 ms moves to the next sign element through ShowSignDelayedRunnable.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

/**
 * Executed after showing sign component at UI thread
 */
class ShowSignRunnable implements Runnable {
    final PagerFragmentImpl fragment;
    final SignatureFile file;

    ShowSignRunnable(PagerFragmentImpl fragment, SignatureFile file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void run() {
        // The posted runnable can run after the fragment lost its activity; it then does nothing.
        if (fragment.getActivity() == null) {
            Log.w("PageView", "showSign: activity destroyed!");
            return;
        }

        PageFragment pageFragment = fragment.getPrimaryFragment();
        if (pageFragment != null) {
            pageFragment.startSign(false);
        } else {
            Log.i("PageView", "showSign: cannot get primary fragment!");
        }
        fragment.actionPanel.setSignModeEnabled(true);
        fragment.actionPanel.setPrimaryActionsEnabled(false);
        fragment.updatePageIndicator();
        fragment.actionPanel.setTitle(file.getName());
        fragment.actionPanel.updateSignActionBar();
        fragment.handler.postDelayed(new ShowSignDelayedRunnable(this), 50);
    }
}
