/*
 * Stand-in for the legacy Google Places API (play-services-places, not served by any
 * registry). Places are looked up with Android's Geocoder instead of the Places service. Suggestions are the
 * geocoder's addresses for the text (inside the bounds where given); each found address is kept
 * under a new place id, which getPlaceById then answers with.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers both lookups from an in-memory table that only autocomplete fills. So getPlaceById knows
 * only ids this instance handed out ("place1", "place2" and on) and returns an ERROR status for
 * real Google place ids, which the Places service resolves. Neither call checks the client for a
 * connection, unlike the Places service, which needs a connected client.
 */
final class GeocoderGeoDataApi implements GeoDataApi {
    private static final int MAX_RESULTS = 5;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Map<String, Address> found = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private static Context contextOf(GoogleApiClient client) {
        try {
            return client == null ? null : client.getContext();
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new Pending<PlaceBuffer>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                for (String id : placeIds) {
                    Address a = found.get(id);
                    if (a != null) {
                        places.add(new FoundPlace(id, a));
                    }
                }
                return new PlaceBuffer(places.isEmpty() ? new Status(CommonStatusCodes.ERROR, "Unknown place") : Status.RESULT_SUCCESS, places);
            }
        }) {
            @Override
            PlaceBuffer failed(Status status) {
                return new PlaceBuffer(status, new ArrayList<Place>());
            }
        };
    }

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, final String query,
                                                                                 final LatLngBounds bounds, AutocompleteFilter filter) {
        final Context context = contextOf(client);
        return new Pending<AutocompletePredictionBuffer>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() throws Exception {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                // Without a context from the client, or without a geocoder backend on the device,
                // the stub answers API_NOT_CONNECTED with no suggestions, where the Places service
                // would query its own servers.
                if (context == null || !Geocoder.isPresent()) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.API_NOT_CONNECTED, "No geocoder"), predictions);
                }
                Geocoder geocoder = new Geocoder(context);
                List<Address> addresses = bounds == null
                        ? geocoder.getFromLocationName(query, MAX_RESULTS)
                        : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                        bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                if (addresses != null) {
                    for (Address a : addresses) {
                        String id = "place" + nextId.getAndIncrement();
                        found.put(id, a);
                        predictions.add(new Prediction(id, FoundPlace.nameOf(a)));
                    }
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }
        }) {
            @Override
            AutocompletePredictionBuffer failed(Status status) {
                return new AutocompletePredictionBuffer(status, new ArrayList<AutocompletePrediction>());
            }
        };
    }

    private static final class Prediction implements AutocompletePrediction {
        private final String placeId;
        private final String text;

        Prediction(String placeId, String text) {
            this.placeId = placeId;
            this.text = text;
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return text;
        }
    }

    private static final class FoundPlace implements Place {
        private final String id;
        private final Address address;

        FoundPlace(String id, Address address) {
            this.id = id;
            this.address = address;
        }

        static String nameOf(Address a) {
            if (a.getFeatureName() != null) {
                return a.getFeatureName();
            }
            return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return nameOf(address);
        }

        @Override
        public CharSequence getAddress() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(address.getAddressLine(i));
            }
            return sb.toString();
        }

        @Override
        public LatLng getLatLng() {
            return new LatLng(address.getLatitude(), address.getLongitude());
        }
    }

    /** A lookup running on a worker thread; callbacks are answered on the main thread. */
    private abstract static class Pending<R extends Result> extends PendingResult<R> {
        private final Future<R> future;
        private volatile boolean canceled;

        Pending(Callable<R> work) {
            future = EXECUTOR.submit(work);
        }

        abstract R failed(Status status);

        /**
         * Play Services throws IllegalStateException when await is called on the main thread, but
         * this stub has no such check and blocks that thread until the geocoder answers.
         */
        @Override
        public R await() {
            return await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public R await(long time, TimeUnit unit) {
            try {
                return future.get(time, unit);
            } catch (TimeoutException e) {
                return failed(Status.RESULT_TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return failed(Status.RESULT_INTERRUPTED);
            } catch (Exception e) {
                return failed(new Status(CommonStatusCodes.ERROR, String.valueOf(e.getMessage())));
            }
        }

        @Override
        public void cancel() {
            canceled = true;
            future.cancel(true);
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            setResultCallback(callback, Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback, final long time, final TimeUnit unit) {
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    final R result = await(time, unit);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                callback.onResult(result);
                            }
                        }
                    });
                }
            });
        }
    }
}
