/*
 * Stand-in for Google Maps (play-services-maps, not served by any registry): a plain map that
 * keeps its markers and camera and draws them on a blank background; no tiles are fetched. The map as a view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final PlainMapView mapView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new PlainMapView(context);
        addView(mapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Hands the map to the callback once the view is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapView.getMap());
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.invalidate();
    }

    public void onResume() {
        mapView.invalidate();
    }

    public void onPause() {
        mapView.cancelPendingInputEvents();
    }

    public void onDestroy() {
        removeAllViews();
    }
}
