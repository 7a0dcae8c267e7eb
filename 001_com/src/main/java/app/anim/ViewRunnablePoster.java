/*
 * Runs each posted runnable on the wrapped view's next animation frame rather than immediately
 * through its queue.
 */
package app.anim;

import android.view.View;

import view.scroll.ViewScrollHelper;

public class ViewRunnablePoster extends ViewScrollHelper {

    public ViewRunnablePoster(View render) {
        super(render);
    }

    @Override
    public void post(Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
