/*
 * Stand-in for Google Maps (play-services-maps, not served by any registry): a plain map that
 * keeps its markers and camera and draws them on a blank background; no tiles are fetched. The map as a fragment.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private PlainMapView mapView;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new PlainMapView(inflater.getContext());
        for (final OnMapReadyCallback c : pending) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    c.onMapReady(mapView.getMap());
                }
            });
        }
        pending.clear();
        return mapView;
    }

    /** Hands the map to the callback once the fragment's view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(mapView.getMap());
                }
            });
        } else {
            pending.add(callback);
        }
    }
}
