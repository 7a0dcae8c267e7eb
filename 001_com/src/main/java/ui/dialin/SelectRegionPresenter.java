package ui.dialin;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the meet's dial-in numbers by region.
 */
public interface SelectRegionPresenter extends MvpPresenter<SelectRegionView, Void> {
}
