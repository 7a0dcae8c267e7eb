/*
 * Backs a location-picking screen with a Google map, the Play services location client and Maps
 * web service requests, and reports changes of the chosen place to a LocationPresenter. The host
 * fragment drives it through the lifecycle calls. onCreate reads the API key from manifest
 * meta-data, onViewCreated inflates the map and builds the client, and onResume and onPause
 * reconnect and disconnect it. The first fix in onConnected moves the camera. Later camera changes
 * write the new centre into the shared placeInfo, reverse-geocode it and list nearby places, with
 * two flags and a click counter deciding which of those steps run. Separately, getCurrentLocation
 * runs a one-shot flow that returns a Place carrying the path of a static map image.
 */
package app.location2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.util.Log;

import app.location.LocationFragment;
import app.location.Place;
import app.location.SuggestionAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;

import android.graphics.BitmapFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Registered as its own map-ready, connection, camera-change and location listener, so all these
 * callbacks share the fields below.
 */
public class MapLocationProvider implements LocationServiceProvider, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraChangeListener,
        LocationListener {
    /**
     * Used by both onConnected paths. Neither listener's onLocationChanged does anything, so only
     * getLastLocation supplies positions.
     */
    static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setInterval(5 * 1000)      // milliseconds
            .setFastestInterval(16)     // milliseconds
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    static final String TAG = "c";

    /**
     * Set in onCreate and cleared in onDestroy; initMap uses its child fragment manager, so it
     * must run between those two.
     */
    private Fragment fragment;
    /**
     * May be null until initialize runs; every use in this class checks it for null first.
     */
    private LocationPresenter presenter;
    /**
     * Built in initMap for the map flow and replaced in getCurrentLocation for the one-shot flow,
     * so onResume, onPause and onConnected act on whichever was built last.
     */
    GoogleApiClient googleApiClient;
    /**
     * The fragment's activity from onCreate, or the context passed to getCurrentLocation; the
     * tasks and the snapshot callback read it for cache paths and resources.
     */
    Context context;
    /**
     * The one Place the screen edits. The first fix, camera changes, place details and reverse
     * geocoding all write into it, and the geocode and keyword tasks read its coordinates when
     * they run.
     */
    Place placeInfo = new Place();

    /**
     * Null until onMapReady; camera moves and snapshots do nothing before then.
     */
    private GoogleMap map;
    /**
     * First fix from onConnected; once set, reconnects do not recentre, and
     * animateToCurrentLocation needs it.
     */
    private LatLng currentLatLng = null;
    /**
     * Set in onMapReady; onCameraChange draws the pin only once it exists.
     */
    private BitmapDescriptor pinIcon = null;

    /**
     * True from a jump to the user's own fix until the next onCameraChange, which then
     * reverse-geocodes even though updateLocationEnabled was cleared.
     */
    private boolean animateToCurrent = false;
    /**
     * When true, the next camera change wipes title and address and geocodes again. Programmatic
     * moves clear it first so their place data survives, and onCameraChange sets it back to true
     * afterwards.
     */
    public boolean updateLocationEnabled = true;

    /**
     * Appended to each web service URL built by the tasks.
     */
    private String apiKey;
    /**
     * Starting bounds for autocomplete; onConnected replaces them with a box around the first fix.
     */
    private LatLngBounds searchBounds = new LatLngBounds(new LatLng(-34.041458, 150.790100),
                new LatLng(-33.682247, 151.383362));

    /**
     * Created in initMap on the same client; onResume hands it to the presenter again.
     */
    public SuggestionAdapter adapter;

    /**
     * Counts list taps not yet followed by a camera change; while it is positive, the next
     * onCameraChange only resets it.
     */
    public int clickCount = 0;

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        // Requires an attached fragment. The key read below is needed before any web task runs.
        context = this.fragment.getActivity();
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = appInfo.metaData;
            apiKey = aBundle.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        // Any failure while inflating the stub or setting up the map is caught here and shown as a
        // toast rather than thrown to the fragment.
        try {
            ViewStub mapStub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
            mapStub.setLayoutResource(R.layout.layout_google_map_view);
            View root = mapStub.inflate();
            initMap(root);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), "Please check if you set google API key!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode,
                                 int resultCode, Intent data) {

    }

    /**
     * Pushes the adapter once both presenter and adapter exist, and reconnects the client dropped
     * in onPause. Each reconnect runs onConnected again.
     */
    @Override
    public void onResume(LocationFragment fragment) {
        if (presenter != null && adapter != null) {
            presenter.setAutoCompleteAdapter(adapter);
        }
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Paired with onResume; the next connect requests location updates again in onConnected.
     */
    @Override
    public void onPause(LocationFragment fragment) {
        if (googleApiClient != null ) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onStop(LocationFragment fragment) {

    }

    /**
     * Only the fragment reference is dropped; the client, map and context stay referenced.
     */
    @Override
    public void onDestroy(LocationFragment fragment) {
        this.fragment = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Log.d(TAG, "onMapReady");
        if (presenter != null) {
            presenter.showList(true);
        }
        // Initialises the maps library before BitmapDescriptorFactory is used on the next line.
        MapsInitializer.initialize(context);
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        // The built-in location button and zoom controls are hidden below, so recentring goes
        // through animateToCurrentLocation.
        map.setMyLocationEnabled(true);
        map.setOnCameraChangeListener(this);
        this.map = map;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Reuses a map fragment already held by the child fragment manager, otherwise adds a new one.
     * The map arrives later in onMapReady, so onConnected can run while map is still null.
     */
    private void initMap(View root) {
        Log.d(TAG, "initMap");
        SupportMapFragment mapFragment = (SupportMapFragment)
                fragment.getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        // A new screen centres on a fresh fix; onConnected skips that only on later reconnects.
        currentLatLng = null;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        // Starts with searchBounds; onConnected later narrows them through setBounds, which relies
        // on this concrete adapter type.
        adapter = new PlaceAutocompleteAdapter(context,
                android.R.layout.simple_list_item_1, googleApiClient, searchBounds, null);
    }

    /**
     * Null means the nearby request or parsing failed. The list then stays as nearbySearch left
     * it, which is cleared.
     */
    public void showPlaces(ArrayList places) {
        if (places == null) {
            return;
        }
        if (presenter != null) {
            presenter.setListItems(places);
        }
    }

    /**
     * Always sends the shared placeInfo itself, with the current animateToCurrent value passed
     * through unchanged.
     */
    private void updatePlaceInfo(boolean isCurrentLocation) {
        if (presenter != null) {
            presenter.setPlace(placeInfo, isCurrentLocation, animateToCurrent);
        }
    }

    /**
     * Only moves the camera; the resulting onCameraChange copies the camera target into placeInfo.
     */
    @Override
    public void animateTo(Place place) {
        if (map != null && place != null) {
            map.animateCamera(
                    CameraUpdateFactory.newLatLng(new LatLng(place.getLatitude(), place.getLongitude())),
                    null);
        }
    }

    /**
     * Clearing updateLocationEnabled and setting animateToCurrent makes the next onCameraChange
     * keep title and address but still reverse-geocode the position.
     */
    @Override
    public void animateToCurrentLocation() {
        if (map != null && currentLatLng != null) {
            updateLocationEnabled = false;
            animateToCurrent = true;
            map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng), null);
        }
    }

    /**
     * The incremented count makes the next onCameraChange skip rewriting placeInfo, geocoding and
     * the nearby search. For example, a count of 1 drops to 0 on that change and updates are
     * switched back on.
     */
    @Override
    public void notifyItemClick() {
        clickCount ++;
        updateLocationEnabled = false;
    }

    /**
     * Takes the snapshot only after the map reports it has loaded. It writes a full PNG named
     * Location_ plus the current milliseconds, and a thumbnail, into the cache directory. It then
     * gives both paths to the presenter and asks it to close.
     */
    @Override
    public void getSnapshot() {
        if (map == null) {
            return;
        }
        final GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
            public void onSnapshotReady(Bitmap bitmap) {
                Log.d(TAG, "GoogleMap onMapScreenShot");
                String rootPath = context.getCacheDir().getPath();
                String name = "Location_" + String.valueOf(System.currentTimeMillis());
                File sFile = new File(rootPath, name + ".png");
                ImageUtil.saveAsPNG(bitmap, sFile, 100);
                String tFile = ImageUtil.createThumbnailImage(rootPath, bitmap);
                if (presenter != null) {
                    presenter.setFilePath(sFile.getPath(), tFile);
                    presenter.closeForResult();
                }
            }
        };
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            public void onMapLoaded() {
                map.snapshot(snapshotCallback);
            }
        });
    }

    public void showProgress() {
        if (presenter != null) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {
        if (presenter != null) {
            presenter.hideProgress();
        }
    }

    /**
     * The suggestion's title string is sent as the place id. The lookup is asynchronous and
     * finishes in placeDetailCallback. Clearing updateLocationEnabled keeps the details when the
     * camera then moves.
     */
    @Override
    public void OnItemClickAutoTextView(int position) {
        updateLocationEnabled = false;
        final SuggestionAdapter.Suggestion item = adapter.getSuggestion(position);
        final String placeId = String.valueOf(item.title);

        Log.i(TAG, "Autocomplete item selected: " + item.address);
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(googleApiClient, placeId);
        placeResult.setResultCallback(placeDetailCallback);
        Log.i(TAG, "Called getPlaceById to get Place details for " + item.title);

    }

    /**
     * The PlaceBuffer is released on both the failure path and the success path.
     */
    private ResultCallback<PlaceBuffer> placeDetailCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Selecting the first object buffer.
            final com.google.android.gms.location.places.Place place = places.get(0);

            placeInfo.setTitle(place.getName().toString());
            placeInfo.setAddress(place.getAddress().toString());
            placeInfo.setLatitude(place.getLatLng().latitude);
            placeInfo.setLongitude(place.getLatLng().longitude);
            // Sent before the camera moves. The following onCameraChange only overwrites the
            // coordinates, because updateLocationEnabled was cleared in OnItemClickAutoTextView.
            updatePlaceInfo(false);

            animateTo(placeInfo);
            if (presenter != null) {
                presenter.setAddressText();
            }

            Log.i(TAG, "Place details received: " + place.getName());

            places.release();
        }
    };

    /**
     * Searches around placeInfo's coordinates, not the camera. Results go to the search result
     * list rather than the nearby list.
     */
    @Override
    public void searchPlaceByKeyWord(String keyword) {
        showProgress();
        new NearbySearchTask(context).execute(keyword);
    }

    /**
     * Works without the map. It replaces googleApiClient with a client whose
     * CurrentLocationCallbacks read one fix and fetch a static map. A failed connection is
     * reported as onError with code 0.
     */
    @Override
    public void getCurrentLocation(Context context, Interactor.Callback<Place> callback) {
        this.context = context;

        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(new CurrentLocationCallbacks(this, callback))
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        callback.onError(0, "Can not get current location.");
                    }
                })
                .build();
        googleApiClient.connect();
    }

    /**
     * Runs on the first connect and on each reconnect from onResume. Updates are requested every
     * time, but a fix is only read while currentLatLng is still null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, LOCATION_REQUEST, this);
        if (googleApiClient.isConnected()) {
            // The reconnect in onResume keeps the place the user has picked since the first fix.
            if (currentLatLng != null) {
                return;
            }
            // With no known fix the method returns early, leaving currentLatLng null, so a later
            // reconnect tries again.
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location == null) {
                Log.e(TAG, "mGoogleApiClient location is null");
                return;
            }
            double curLatitude = location.getLatitude();
            double curLongitude = location.getLongitude();
            placeInfo.setLatitude(curLatitude);
            placeInfo.setLongitude(curLongitude);

            // With animateToCurrent set and updateLocationEnabled cleared, the onCameraChange
            // caused by moveCameraTo keeps these coordinates, reverse-geocodes them and lists
            // nearby places.
            currentLatLng = new LatLng(curLatitude, curLongitude);
            animateToCurrent = true;
            updateLocationEnabled = false;
            moveCameraTo(currentLatLng);
            Log.d(TAG, "latitude:" + curLatitude + "-longitude:" + curLongitude);
            updatePlaceInfo(true);
            // Builds a box one degree each way around the fix. For example, a fix at (48.2, 16.4)
            // gives south-west (47.2, 15.4) and north-east (49.2, 17.4).
            searchBounds = new LatLngBounds(new LatLng(curLatitude - 1, curLongitude - 1),
                    new LatLng(curLatitude + 1, curLongitude + 1));
            ((PlaceAutocompleteAdapter) adapter).setBounds(searchBounds);
        } else {
            Log.w(TAG, "mGoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Jumps without animation to zoom 15.
     */
    private void moveCameraTo(LatLng latLng) {
        final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.0f).build();
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        moveCamera(cameraUpdate);
    }

    private void moveCamera(CameraUpdate camera) {
        moveCameraWithCallback(camera, null);
    }

    /**
     * Does nothing while map is null, so a fix that arrives before onMapReady leaves the camera
     * where it is.
     */
    private void moveCameraWithCallback(CameraUpdate camera, GoogleMap.CancelableCallback callback) {
        if (map != null) {
            map.moveCamera(camera);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        double curLatitude = cameraPosition.target.latitude;
        double curLongitude = cameraPosition.target.longitude;
        Log.d(TAG, "onCameraChange latitude:" + curLatitude + "-longitude:" + curLongitude);
        // Any target with a coordinate of exactly 0, such as the map's initial (0,0), returns
        // before the pin or placeInfo is touched.
        if (curLatitude == 0 || curLongitude == 0) {
            return;
        }

        // Clears every overlay and draws a single pin at the new centre.
        if (map != null && pinIcon != null) {
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(curLatitude, curLongitude));
            markerOptions.icon(pinIcon);
            map.addMarker(markerOptions);
        }

        // A pending list tap uses up this change. The count is reset and updates are re-enabled,
        // while placeInfo and the list keep what the tap set.
        if (clickCount > 0) {
            clickCount = 0;
            updateLocationEnabled = true;
        } else {
            // Each flag case works out differently. For a drag (updateLocationEnabled true,
            // animateToCurrent false), title and address are cleared, then geocoding and the
            // nearby search run. After the first fix (false, true), the text is kept and geocoding
            // and the nearby search still run. After an autocomplete pick (false, false), only the
            // nearby search runs.
            placeInfo.setLatitude(curLatitude);
            placeInfo.setLongitude(curLongitude);

            if (updateLocationEnabled) {
                placeInfo.setAddress("");
                placeInfo.setTitle("");
                updatePlaceInfo(true);
            }

            if (animateToCurrent || updateLocationEnabled) {
                new GeocodeTask(context).execute();
                animateToCurrent = false;
            }
            // Reset so the next move the user makes is handled as a normal update.
            updateLocationEnabled = true;
            nearbySearch(curLatitude, curLongitude);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * The \A pattern matches only the start of input, so the Scanner returns the whole stream as
     * one token. An empty stream yields an empty string.
     */
    private String readStream(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Takes the first result's formatted_address. It returns null when results is empty or the
     * JSON is malformed, and GeocodeTask turns that null into an empty address.
     */
    private String parseAddress(String result) {
        String address = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("results");
            if (array.length() > 0) {
                JSONObject location = (JSONObject) array.get(0);
                address = location.getString("formatted_address");
            }

        } catch (JSONException jex) {
            jex.printStackTrace();
        }

        return address;
    }

    /**
     * The list is cleared before the request, so a failed request leaves it empty. The search
     * radius here is 1000 metres.
     */
    private void nearbySearch(double latitude, double longitude) {
        Log.d(TAG, "nearbySearch");
        if (presenter != null) {
            presenter.clearListItems();
        }
        showProgress();
        new NearbyPlacesTask(context).execute(latitude, longitude);
    }

    /**
     * Any entry without name, vicinity or geometry.location makes the whole call return null
     * rather than a partial list. An empty results array gives an empty list.
     */
    private ArrayList parseNearbyResults(String result) {
        try {
            ArrayList pIL = new ArrayList<Place>();
            JSONObject jsonObj = new JSONObject(result);
            JSONArray nearPlaces = jsonObj.getJSONArray("results");
            //loop thro' all nearby locations
            for (int i = 0; i < nearPlaces.length(); i++) {
                //get nearby place detail at position i into JSON object
                JSONObject foundPlace = (JSONObject) nearPlaces.get(i);
                //get place details
                Place destination = new Place();
                destination.setTitle(foundPlace.getString("name"));
                destination.setAddress(foundPlace.getString("vicinity"));
                // getString returns the nested object as JSON text, which is parsed again here.
                JSONObject geometry = new JSONObject(foundPlace.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                destination.setLatitude(location.getDouble("lat"));
                destination.setLongitude(location.getDouble("lng"));
                pIL.add(destination);
            }
            return pIL;
        } catch (JSONException jex) {
            //Error occurs
            jex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads placeInfo's coordinates in doInBackground, so it geocodes the position current when it
     * runs, not when it was started.
     */
    private class GeocodeTask extends AsyncTask<Void, Integer, String> {

        private Context context;

        GeocodeTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        protected String doInBackground( Void... params ) {
            String result = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json?latlng=" +
                        placeInfo.getLatitude() +
                        "," + placeInfo.getLongitude() + "&key=" + apiKey);
                conn = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(conn.getInputStream());
                result = readStream(in);
                // result holds the raw response body first, then the parsed address or null.
                result = parseAddress(result);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                conn.disconnect();
            }

            return result;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Always clears the title and sends isCurrentLocation as false, so the presenter receives
         * a place with an address only.
         */
        @Override
        protected void onPostExecute(String address) {
            if (!TextUtils.isEmpty(address)) {
                placeInfo.setAddress(address);
            } else {
                placeInfo.setAddress("");
            }
            placeInfo.setTitle("");
            updatePlaceInfo(false);
        }
    }

    private class NearbyPlacesTask extends AsyncTask<Double, Integer, ArrayList> {

        private Context context;

        NearbyPlacesTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        /**
         * Expects params[0] to be the latitude and params[1] the longitude, as nearbySearch passes
         * them.
         */
        @Override
        protected ArrayList doInBackground(Double... params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + params[0] + "," + params[1] + "&radius=1000&key=" + apiKey);
                conn = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(conn.getInputStream());
                String str = readStream(in);
                return parseNearbyResults(str);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                conn.disconnect();
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * hideProgress runs whether or not places came back, balancing the showProgress in
         * nearbySearch.
         */
        @Override
        protected void onPostExecute(ArrayList places) {
            if (places != null) {
                showPlaces(places);
            }
            hideProgress();
        }
    }

    private class NearbySearchTask extends AsyncTask<String, Integer, ArrayList> {

        private Context context;

        NearbySearchTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
        }

        /**
         * Uses a 50 km radius, with the keyword URL-encoded as UTF-8 so spaces and symbols survive
         * in the query string.
         */
        protected ArrayList doInBackground( String... params ) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + placeInfo.getLatitude() +
                        "," + placeInfo.getLongitude() + "&radius=50000&" +
                        "keyword=" + URLEncoder.encode(String.valueOf(params[0]), "UTF-8") +
                        "&key=" + apiKey);
                conn = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(conn.getInputStream());
                String str = readStream(in);
                return parseNearbyResults(str);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                conn.disconnect();
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(ArrayList results) {
            // hideProgress runs even when results or presenter is null, matching the showProgress
            // in searchPlaceByKeyWord.
            if (results != null && presenter != null) {
                presenter.setSearchResultListItems(results);
            }
            hideProgress();
        }
    }

    /**
     * Connection callbacks for the one-shot flow. owner supplies the client and context, and
     * callback receives either the Place or an error.
     */
    private class CurrentLocationCallbacks implements GoogleApiClient.ConnectionCallbacks {

        private MapLocationProvider owner;
        private Interactor.Callback callback;

        CurrentLocationCallbacks(MapLocationProvider owner, Interactor.Callback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "onConnected");
            final LocationListener updatesListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            };
            // The no-op listener's request is removed right after getLastLocation, so this flow
            // leaves no updates running.
            LocationServices.FusedLocationApi.requestLocationUpdates(owner.googleApiClient, LOCATION_REQUEST, updatesListener);
            if (googleApiClient.isConnected()) {
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, updatesListener);
                if (location == null) {
                    Log.e(TAG, "mGoogleApiClient location is null");
                    callback.onError(0, "Can not get current location.");
                    return;
                }
                final Place placeDetail = new Place();
                placeDetail.setLatitude(location.getLatitude());
                placeDetail.setLongitude(location.getLongitude());
                // url stays empty if the try block throws. The %7C separator is passed as an
                // argument rather than written into the format string, so String.format does not
                // read its % as a placeholder. For example, (1.5, 2.5) yields center=1.5,2.5 and
                // markers=color:red%7C1.5,2.5.
                String url = "";
                try {
                    Context appContext = owner.context;
                    appContext.getPackageManager().
                            getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

                    // Static map centered on the location with a red marker, 600x400 px
                    url = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=color:red%s%s,%s&zoom=12&size=600x400",
                            placeDetail.getLatitude(), placeDetail.getLongitude(), "%7C",
                            placeDetail.getLatitude(), placeDetail.getLongitude());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The task gets this callbacks object for its owner's context, together with the
                // place it will fill.
                new StaticMapDownloadTask(this, placeDetail).execute(url);
            } else {
                Log.w(TAG, "mGoogleApiClient is not connected");
                callback.onError(0, "Can not get current location.");
            }
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        /**
         * Downloads the static map through Glide at 600x400 on the worker thread, then passes the
         * resulting file path on through the place.
         */
        private class StaticMapDownloadTask extends AsyncTask<String, Integer, String> {

            private CurrentLocationCallbacks callbacks;
            private Place place;

            StaticMapDownloadTask(CurrentLocationCallbacks callbacks, Place place) {
                this.callbacks = callbacks;
                this.place = place;
            }

            @Override
            protected String doInBackground(String... params) {
                String path = null;
                Future<File> future = Glide.with(callbacks.owner.context)
                        .load(params[0])
                        .downloadOnly(600, 400);
                try {
                    File file = future.get(); // this is blocking!!!
                    path = file.getPath();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    // Falls back to a cached pin image whenever no map image could be fetched
                    if (TextUtils.isEmpty(path)) {
                        String root = callbacks.owner.context.getCacheDir().getPath();
                        File src = new File(root, "Location_" + "Cover" + ".png");
                        // The fallback file has a fixed name, so it is written once and reused by
                        // later failures.
                        if (!src.exists()) {
                            ImageUtil.saveAsPNG(BitmapFactory.decodeResource(callbacks.owner.context.getResources(), R.drawable.location_pin_2), src, 100);
                        }
                        path = src.getPath();
                    }
                    // Returning from finally means a path is returned even if get threw, and any
                    // exception thrown in the try block is discarded.
                    return path;
                }
            }

            /**
             * callback is the enclosing CurrentLocationCallbacks field. The place arrives with
             * coordinates and originalPath but no title or address.
             */
            @Override
            protected void onPostExecute(String path) {
                place.setOriginalPath(path);
                callback.onCompleted(place);
            }
        }
    }
}
