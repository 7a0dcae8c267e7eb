/*
 * Presenter contract for the global search screen: keyword search, optionally limited by time
 * range and date type.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface GlobalSearchPresenter extends MvpPresenter<GlobalSearchView, Void> {

    void search(String keyword);

    void search(String keyword, long startTime, long endTime, int searchDateType);
}
