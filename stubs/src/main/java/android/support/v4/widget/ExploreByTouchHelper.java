/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 * androidx's helper fills androidx node infos; the support-typed method the picker overrides
 * fills them through the support wrapper.
 */
package android.support.v4.widget;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;

public abstract class ExploreByTouchHelper extends androidx.customview.widget.ExploreByTouchHelper implements AccessibilityDelegateCompat {

    public ExploreByTouchHelper(View host) {
        super(host);
    }

    protected abstract void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node);

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, androidx.core.view.accessibility.AccessibilityNodeInfoCompat node) {
        onPopulateNodeForVirtualView(virtualViewId, new AccessibilityNodeInfoCompat(node));
    }

    @Override
    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        androidx.core.view.accessibility.AccessibilityNodeProviderCompat p = super.getAccessibilityNodeProvider(host);
        return p == null ? null : new AccessibilityNodeProviderCompat(p);
    }
}
