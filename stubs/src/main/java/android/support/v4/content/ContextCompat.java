/*
 * Stand-in for the old support library's ContextCompat (com.android.support is not served):
 * the one call materialdatetimepicker 3.6.4's time picker makes, answered by androidx's
 * ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
