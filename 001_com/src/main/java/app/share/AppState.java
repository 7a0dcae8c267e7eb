/*
 * Holds static application-wide values: a name string, a Handler and two counters.
 */
package app.share;

import android.os.Handler;

public abstract class AppState
{
	public static String appName = "belrazo";
	private static Handler handler = new Handler();

	private static int pendingCount = 0;

   static int activeCount = 0;

}
