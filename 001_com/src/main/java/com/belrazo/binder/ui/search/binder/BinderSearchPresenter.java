/*
 * Presenter contract for searching one binder by keyword, optionally limited to a start and end
 * time and a date type.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BinderSearchPresenter extends MvpPresenter<BinderSearchView, BinderObject> {

    void search(String keyword);

    void search(String keyword, long startTime, long endTime, int searchDateType);

}
