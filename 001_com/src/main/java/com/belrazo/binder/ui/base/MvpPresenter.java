package com.belrazo.binder.ui.base;

/**
 * The presenter side of an MVP pair. V is the model the presenter is set up with, T the view it
 * drives. The view attaches in onViewCreate and detaches in onViewDestroy; cleanup releases
 * everything the presenter registered once its screen is gone.
 */
public interface MvpPresenter<T extends MvpView, V> {

    void initialize(V model);

    void onViewCreate(T view);

    void onViewDestroy();

    void cleanup();
}
