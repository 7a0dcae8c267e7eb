package com.belrazo.binder.ui.highlights;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Keeps the highlights tab's unread mentions count up to date; it needs no model.
 */
public interface HighLightsPresenter extends MvpPresenter<HighLightsFragmentView, Void> {
}
