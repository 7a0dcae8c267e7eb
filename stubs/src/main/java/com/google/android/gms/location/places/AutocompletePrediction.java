/*
 * Stand-in for the legacy Google Places API (play-services-places, not served by any
 * registry). Places are looked up with Android's Geocoder instead of the Places service. One suggestion for typed text.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    /** The suggestion's main text; the style marks matched text (the stand-in marks none). */
    CharSequence getPrimaryText(CharacterStyle matchStyle);
}
