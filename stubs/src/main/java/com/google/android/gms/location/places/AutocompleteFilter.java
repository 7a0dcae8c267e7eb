/*
 * Stand-in for the legacy Google Places API (play-services-places, not served by any
 * registry). Places are looked up with Android's Geocoder instead of the Places service. A filter on suggestions; the stand-in's geocoder takes no filter.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
