/*
 * Forwards setting the horizontal scroll offset and the hardware-acceleration query straight to
 * the wrapped view's own methods.
 */
package view.scroll;

import android.view.View;

import view.compat.ScrollCompat;

public class ViewScrollHelper extends ScrollCompat.ViewHelper {

    public ViewScrollHelper(View view) {
        super(view);
    }

    @Override
    public void setScrollX(int x) {
        view.setScrollX(x);
    }

    @Override
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
