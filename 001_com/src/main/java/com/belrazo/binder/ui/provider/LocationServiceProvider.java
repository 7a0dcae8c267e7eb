/*
 * Declares a UI delegate tying a location presenter to a location fragment: it forwards pause and
 * stop, moves to a place or the current location, searches places by keyword, handles item clicks,
 * takes a snapshot and returns the current place through a callback.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.location.LocationPresenter;

import app.location.LocationFragment;
import app.location.Place;

public interface LocationServiceProvider extends UIDelegate<LocationPresenter, LocationFragment> {

	void onPause(LocationFragment view);

	void onStop(LocationFragment view);

	void animateTo(Place place);

	void notifyItemClick();

	void getSnapshot();

	void animateToCurrentLocation();

	void OnItemClickAutoTextView(int postion);

	void searchPlaceByKeyWord(String query);

	void getCurrentLocation(Context context, Interactor.Callback<Place> callback);
}
