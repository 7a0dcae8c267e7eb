package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The screen that picks binders for a category.
 */
public interface CategoryAddBindersView extends MvpView {

    void setItems(List items);

    void close();
}
