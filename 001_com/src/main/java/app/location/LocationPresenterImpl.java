/*
 * Relays each presenter call straight to the attached LocationView and does nothing while no view
 * is attached, keeping no state of its own beyond that view reference.
 */
package app.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.LocationView;

import java.util.ArrayList;

public class LocationPresenterImpl extends MvpPresenterBase<LocationView, UserBinder> implements LocationPresenter {
    /**
     * The binder argument is unused; LocationFragment passes null.
     */
    public void initialize(UserBinder binder) {
    }

    public void cleanup() {
        super.cleanup();
    }

    public void onViewCreate(LocationView view) {
        // Assigns mView after the base call, so every forwarding method reaches this view from now
        // on.
        super.onViewCreate(view);
        this.mView = view;
    }

    public void showList(boolean show) {
        // The null check turns calls made before onViewCreate into no-ops.
        if (this.mView != null) {
            this.mView.showList(show);
        }
    }

    public void setPlace(Place place, boolean updateLabel, boolean isCurrentLocation) {
        if (this.mView != null) {
            this.mView.setPlace(place, updateLabel, isCurrentLocation);
        }
    }

    public void setListItems(ArrayList item) {
        if (this.mView != null) {
            this.mView.setListItems(item);
        }
    }

    public void showProgress() {
        if (this.mView != null) {
            this.mView.showProgress();
        }
    }

    public void hideProgress() {
        if (this.mView != null) {
            this.mView.hideProgress();
        }
    }

    public void setFilePath(String originalPath, String thumbnailPath) {
        if (this.mView != null) {
            this.mView.setFilePath(originalPath, thumbnailPath);
        }
    }

    public void closeForResult() {
        if (this.mView != null) {
            this.mView.closeForResult();
        }
    }

    public void setAutoCompleteAdapter(SuggestionAdapter adapter) {
        if (this.mView != null) {
            this.mView.setAutoCompleteAdapter(adapter);
        }
    }

    public void setSearchResultListItems(ArrayList item) {
        if (this.mView != null) {
            this.mView.setSearchResultListItems(item);
        }
    }

    public void setAddressText() {
        if (this.mView != null) {
            this.mView.setAddressText();
        }
    }

    public void clearListItems() {
        if (this.mView != null) {
            this.mView.clearListItems();
        }
    }
}
