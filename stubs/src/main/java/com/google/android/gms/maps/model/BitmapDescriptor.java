/*
 * Stand-in for Google Maps (play-services-maps, not served by any registry): a plain map that
 * keeps its markers and camera and draws them on a blank background; no tiles are fetched. A marker icon: a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource, 0 for the default pin. */
    public int getResourceId() {
        return resourceId;
    }
}
