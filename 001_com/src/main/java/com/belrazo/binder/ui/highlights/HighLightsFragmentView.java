package com.belrazo.binder.ui.highlights;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The highlights tab (mentions, bookmarks, to-dos).
 */
public interface HighLightsFragmentView extends MvpView {
}
