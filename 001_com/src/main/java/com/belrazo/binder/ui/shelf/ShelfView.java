/*
 * View contract that receives the ShelfCategory items to display.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

import app.binder.share.ShelfCategory;

public interface ShelfView extends MvpView {
    void setItems(List<ShelfCategory> items);
}
