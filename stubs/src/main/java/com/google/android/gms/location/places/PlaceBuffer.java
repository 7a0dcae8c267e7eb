/*
 * Stand-in for the legacy Google Places API (play-services-places, not served by any
 * registry). Places are looked up with Android's Geocoder instead of the Places service. The places a lookup found.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Releasable, Iterable<Place> {
    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }

    @Override
    public void release() {
        places.clear();
    }
}
