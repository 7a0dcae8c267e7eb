package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Runs each binder search query that the search screen posts and hands the results to one
 * result list.
 */
public interface SearchResultPresenter extends MvpPresenter<ResultView, Void> {
}
