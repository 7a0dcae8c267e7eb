/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 */
package android.support.v4.view.accessibility;

import android.graphics.Rect;

public class AccessibilityNodeInfoCompat {
    private final androidx.core.view.accessibility.AccessibilityNodeInfoCompat info;

    public AccessibilityNodeInfoCompat(androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        this.info = info;
    }

    public void setSelected(boolean selected) {
        info.setSelected(selected);
    }

    public void setContentDescription(CharSequence description) {
        info.setContentDescription(description);
    }

    public void setBoundsInParent(Rect bounds) {
        info.setBoundsInParent(bounds);
    }

    public void addAction(int action) {
        info.addAction(action);
    }
}
