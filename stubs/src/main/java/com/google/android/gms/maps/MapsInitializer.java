/*
 * Stand-in for Google Maps (play-services-maps, not served by any registry): a plain map that
 * keeps its markers and camera and draws them on a blank background; no tiles are fetched. Nothing to load.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, success: the plain map needs no Play Services. */
    public static int initialize(Context context) {
        return 0;
    }
}
