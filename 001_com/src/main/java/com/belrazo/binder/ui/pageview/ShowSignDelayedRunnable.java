package com.belrazo.binder.ui.pageview;

/**
 * Executed after showing sign component at UI thread
 */
class ShowSignDelayedRunnable implements Runnable {
    /**
     * Held only to reach its fragment.
     */
    final ShowSignRunnable runnable;

    ShowSignDelayedRunnable(ShowSignRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Advances to the next sign element after ShowSignRunnable has set up the sign bar.
        runnable.fragment.onNextSign();
    }
}
