/*
 * Autocomplete source for a suggestion list. filterItems sends the typed text, with the current
 * bounds and filter, to the Places autocomplete API through the given GoogleApiClient. It copies
 * each prediction's place id and primary text into a Suggestion. The call blocks until results
 * arrive, so it belongs on a background filtering thread. The client must already be connected, or
 * no query is made.
 */
package app.location2;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belrazo.util.Log;

import app.location.SuggestionAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends SuggestionAdapter {

    private static final String TAG = SuggestionAdapter.class.getSimpleName();

    private GoogleApiClient apiClient;
    private AutocompleteFilter filter;
    private LatLngBounds bounds;

    public PlaceAutocompleteAdapter(Context context, int textViewResId, GoogleApiClient apiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, textViewResId);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    /**
     * Takes effect on the next filterItems call; a query already sent keeps the bounds it was sent
     * with.
     */
    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns null when the client is not connected or the call fails. Returns an empty list when
     * the query succeeds with no predictions.
     */
    @Override
    public ArrayList filterItems(CharSequence constraint) {
        if (apiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(), bounds, filter);
            // Waits at most 60 seconds. On timeout the buffer's status is not a success, so the
            // method logs it and returns null.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer is released on this failure path as well as after copying, since it
                // holds data that must be freed whether or not it is read.
                autocompletePredictions.release();
                return null;
            }
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");

            // Get the predictions from the returned buffer
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Sized to the prediction count, so the list does not grow while the predictions are
            // copied.
            ArrayList resultList = new ArrayList(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Copy the place id and primary text of this prediction into a new suggestion.
                resultList.add(new Suggestion(prediction.getPlaceId(), prediction.getPrimaryText(null)));
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();
            return resultList;
        } else {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
            return null;
        }
    }
}
