package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Groups the user's binders by category for the shelf.
 */
public interface ShelfPresenter extends MvpPresenter<ShelfView, Void> {

    /**
     * The binder to show as selected once the shelf is built.
     */
    void setTargetBinder(UserBinder binder);
}
