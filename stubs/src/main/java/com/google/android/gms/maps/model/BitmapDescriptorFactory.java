/*
 * Stand-in for Google Maps (play-services-maps, not served by any registry): a plain map that
 * keeps its markers and camera and draws them on a blank background; no tiles are fetched.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
