/*
 * Stand-in for the maker's core SDK (favorites and mentions); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {

    public BinderFavoritesInteractorImpl() {
    }
}
