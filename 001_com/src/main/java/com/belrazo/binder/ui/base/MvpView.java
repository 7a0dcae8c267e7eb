package com.belrazo.binder.ui.base;

/**
 * The view side of an MVP pair: what every presenter may ask of its screen while it works.
 */
public interface MvpView {

    void showProgress();

    void hideProgress();

    void showError(String error);
}
