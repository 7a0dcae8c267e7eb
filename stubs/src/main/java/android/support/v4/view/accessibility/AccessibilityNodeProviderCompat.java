/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;

public class AccessibilityNodeProviderCompat extends androidx.core.view.accessibility.AccessibilityNodeProviderCompat {
    private final androidx.core.view.accessibility.AccessibilityNodeProviderCompat provider;

    public AccessibilityNodeProviderCompat(androidx.core.view.accessibility.AccessibilityNodeProviderCompat provider) {
        super(provider.getProvider());
        this.provider = provider;
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return provider.performAction(virtualViewId, action, arguments);
    }
}
