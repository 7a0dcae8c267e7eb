/*
 * Stand-in for the legacy Google Places API (play-services-places, not served by any
 * registry). Places are looked up with Android's Geocoder instead of the Places service. The places APIs.
 * They need no Play Services client of their own, so their Api entries are the location API's,
 * which a client may name more than once.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

public final class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocationServices.API;
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = LocationServices.API;
    public static final GeoDataApi GeoDataApi = new GeocoderGeoDataApi();

    private Places() {
    }
}
