package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the pages of one file for the page group screen.
 */
public interface PageGroupPresenter extends MvpPresenter<PageGroupView, BinderFile> {
}
