/*
 * View contract for the location screen. It shows place lists and search results, the chosen place
 * with its fromSearch and apply flags, an autocomplete adapter, and file paths, and it closes with
 * a result.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;

import app.location.Place;
import app.location.SuggestionAdapter;

public interface LocationView extends MvpView {
    void showList(boolean show);

    void setPlace(Place place, boolean fromSearch, boolean apply);

    void setListItems(ArrayList<Place> places);

    void setFilePath(String originPath, String thumbPath);

    void closeForResult();

    void setAutoCompleteAdapter(SuggestionAdapter adapter);

    void setSearchResultListItems(ArrayList<Place> places);

    void setAddressText();

    void clearListItems();
}
