/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static int getLayoutDirection(View view) {
        return androidx.core.view.ViewCompat.getLayoutDirection(view);
    }

    public static void setImportantForAccessibility(View view, int mode) {
        androidx.core.view.ViewCompat.setImportantForAccessibility(view, mode);
    }

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        androidx.core.view.ViewCompat.setAccessibilityDelegate(view,
                delegate instanceof androidx.core.view.AccessibilityDelegateCompat ? (androidx.core.view.AccessibilityDelegateCompat) delegate : null);
    }
}
