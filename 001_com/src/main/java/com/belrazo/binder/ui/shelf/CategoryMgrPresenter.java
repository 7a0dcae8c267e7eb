package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the user's categories and renames or deletes them.
 */
public interface CategoryMgrPresenter extends MvpPresenter<CategoryMgrView, Void> {

    void renameCategory(UserCategory category, String newName);

    void deleteCategory(UserCategory category);
}
