package com.belrazo.binder.ui.home;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The main screen, driven by HomePresenter.
 */
public interface HomeView extends MvpView {
}
