package view.compat;

import android.view.View;

/**
 * What a scroller does to the view it moves: post frames to it, set its scroll position, and
 * ask whether it draws with hardware acceleration.
 */
public final class ScrollCompat {

    private ScrollCompat() {
    }

    /**
     * Runs those calls on one view; subclasses change how.
     */
    public static class ViewHelper {

        protected final View view;

        public ViewHelper(View view) {
            this.view = view;
        }

        public void post(Runnable runnable) {
            view.post(runnable);
        }

        public void setScrollX(int x) {
            view.scrollTo(x, view.getScrollY());
        }

        public boolean isHardwareAccelerated() {
            return view.isHardwareAccelerated();
        }
    }
}
