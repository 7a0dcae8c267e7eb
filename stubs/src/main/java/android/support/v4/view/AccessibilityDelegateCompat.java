/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 * The picker only hands a touch helper to ViewCompat as one; the helper is androidx's.
 */
package android.support.v4.view;

public interface AccessibilityDelegateCompat {
}
