/*
 * Presenter contract for the location screen, tied to a LocationView and a UserBinder through
 * MvpPresenter. Most methods match LocationView's, covering place lists, search results, the
 * chosen place and closing with a result; it also adds showProgress and hideProgress.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.ArrayList;

import app.location.Place;
import app.location.SuggestionAdapter;

public interface LocationPresenter extends MvpPresenter<LocationView, UserBinder> {
    void showList(boolean show);

    void setPlace(Place place, boolean fromSearch, boolean apply);

    void setListItems(ArrayList<Place> places);

    void showProgress();

    void hideProgress();

    void setFilePath(String originPath, String thumbPath);

    void closeForResult();

    void setAutoCompleteAdapter(SuggestionAdapter adapter);

    void setSearchResultListItems(ArrayList<Place> places);

    void setAddressText();

    void clearListItems();
}
