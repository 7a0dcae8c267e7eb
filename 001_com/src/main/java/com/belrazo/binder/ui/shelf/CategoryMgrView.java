/*
 * Callbacks through which the category presenter replaces the shown list and closes the screen.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The category management screen.
 */
public interface CategoryMgrView extends MvpView {

    void setListItems(List items);

    void close();
}
