/*
 * Page container that shows a stored location on a map view and can snapshot that map to a bitmap.
 * On attach, the map view is added behind the other children, the page is read from the view tag
 * and the map is requested asynchronously. onMapReady then configures the map and reads the page's
 * "geo_location" tag, JSON text with a title, an address and a location holding lat and lng. From
 * these it centres the camera and drops a pin marker. The lifecycle overrides pass their calls on
 * to the map view.
 */
package app.location2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPageContainer extends AbsLocationPageContainer implements OnMapReadyCallback {

    private static final String TAG = MapPageContainer.class.getSimpleName();

    private MapView mapView;
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    private BitmapDescriptor pinIcon = null;
    private Marker marker;

    public MapPageContainer(Context context) {
        super(context);
        init();
    }

    private void init() {
        mapView = new MapView(getContext());
    }

    private void bindPage() {
        // If no tag is set, mPage is null and getLocation later draws nothing.
        mPage = (BinderPage) getTag();

        if (mapView != null) {
            // The map arrives later through onMapReady; no location work happens before then.
            mapView.getMapAsync(this);
        }
    }

    /**
     * The method stops with nothing drawn if any piece is missing. That covers no page, no tags,
     * an empty "geo_location", text JSONUtil cannot parse, and a location value that is not a
     * JSONObject. For example, {"title":"Office","location":{"lat":1.5,"lng":2.5}}, with location
     * parsed as a JSONObject, moves the camera to 1.5, 2.5. Its marker shows "Office" as both
     * title and snippet.
     */
    private void getLocation() {
        if (mPage != null) {

            Map<String, String> map = mPage.getPageTags();
            if (map != null) {
                String geoLocation = map.get("geo_location");
                if (TextUtils.isEmpty(geoLocation)) {
                    Log.e(TAG, "getLocation() geoLocation null ");
                    return;
                }
                Map<String, ?> m = JSONUtil.parse(geoLocation);

                if (m == null) {
                    Log.e(TAG, "getLocation() map null ");
                    return;
                }

                String title = (String) m.get("title");
                String address = (String) m.get("address");

                Object obj = m.get("location");

                if (!(obj instanceof JSONObject)) {
                    Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
                    return;
                }

                JSONObject jsonObject = (JSONObject) obj;
                double lat = 0.0f;
                double lng = 0.0f;

                try {
                    // getDouble throws when a key is missing or not numeric, and the method then
                    // returns without moving the camera.
                    lat = jsonObject.getDouble("lat");
                    lng = jsonObject.getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                LatLng latLng = new LatLng(lat, lng);
                moveCameraTo(latLng);
                showLocationMarker(latLng, title, address);

            }

        }
    }

    private void moveCameraTo(LatLng latLng) {
        if (googleMap == null || latLng == null) return;
        // Jumps without animation to the point at a fixed zoom of 15.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void showLocationMarker(LatLng latLng, String title, String address) {
        if (googleMap == null || latLng == null || pinIcon == null) return;

        // A missing title or address is filled from the other. An address "Main St" with no title
        // gives both the value "Main St".
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) title = address;
        else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) address = title;


        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(pinIcon));
        } else {
            marker = googleMap.addMarker(new MarkerOptions()
                    .title(title)
                    .snippet(address)
                    .position(latLng)
                    .icon(pinIcon));
        }

        // The info window opens at once. The click listener set next toggles it on the marker
        // field, which is replaced each time a marker is added.
        marker.showInfoWindow();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (MapPageContainer.this.marker.isInfoWindowShown())
                    MapPageContainer.this.marker.hideInfoWindow();
                else
                    MapPageContainer.this.marker.showInfoWindow();
                mapView.invalidate();
                // Returning false lets the map also run its default marker-click handling after
                // the toggle.
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map fills the container except for a top and a bottom margin, each one action bar
        // height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        params.setMargins(0, actionBarHeight, 0, actionBarHeight);
        mapView.setLayoutParams(params);
        // Adding a view that already has a parent throws, so a reattached container keeps the map
        // view already in place at index 0, behind the other children.
        if (mapView.getParent() == null) super.addView(mapView, 0);
        bindPage();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getContext());

        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        uiSettings = this.googleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        // Created before getLocation runs, because showLocationMarker adds no marker while the
        // icon is null.
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        getLocation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // MapView needs its host's lifecycle calls passed on. It gets onCreate, onResume, onPause
        // and onDestroy through these overrides.
        super.onCreate(savedInstanceState);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector's result is only logged; whether the touch is intercepted is left
        // to the superclass.
        if (mGestureDetector.onTouchEvent(ev)) {
            Log.d(TAG, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Bitmap saveMapAsBitmap() {
        Bitmap bitmap = null;
        // Holds the earlier willNotCacheDrawing value so it can be restored on both the success
        // exit and the null-bitmap exit.
        boolean isDrawingCacheEnabled = false;
        int cacheColor = 0;
        try {
            mapView.clearFocus();
            mapView.setPressed(false);
            isDrawingCacheEnabled = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);
            cacheColor = mapView.getDrawingCacheBackgroundColor();
            // The capture uses a background colour of 0, which is transparent. If another colour
            // was set, the old cache is destroyed so it is rebuilt with the new one.
            mapView.setDrawingCacheBackgroundColor(0);
            if (cacheColor != 0) mapView.destroyDrawingCache();
            mapView.buildDrawingCache();
            bitmap = mapView.getDrawingCache();
            if (bitmap == null) {
                mapView.setWillNotCacheDrawing(isDrawingCacheEnabled);
                mapView.setDrawingCacheBackgroundColor(cacheColor);
                return null;
            }
            // destroyDrawingCache recycles the cache bitmap, so a copy is made first and returned
            // instead.
            Bitmap copyOfBitmap = Bitmap.createBitmap(bitmap);
            mapView.destroyDrawingCache();
            mapView.setWillNotCacheDrawing(isDrawingCacheEnabled);
            mapView.setDrawingCacheBackgroundColor(cacheColor);
            return copyOfBitmap;
        } catch (Exception e) {
            // Any exception is logged and the method returns null, the same result as when no
            // cache bitmap could be built.
            Log.e(TAG, "create map error=" + e.getMessage());
        }
        return null;
    }
}
