package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The page group screen: shows the pages of one file as thumbnails.
 */
public interface PageGroupView extends MvpView {

    void setListItems(List<BinderPage> pageList);
}
