/*
 * Reports whether the active network is connected, and answers false when the application context,
 * the connectivity service or an active network is missing.
 */
package picker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Whether the device is online, for screens that only act while it is.
 */
public final class Connectivity {

    /**
     * Private so the class, which has one static method, is never instantiated.
     */
    private Connectivity() {
    }

    public static boolean isNetworkAvailable() {
        Context context = ApplicationDelegate.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
