package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Folder picker: walks a binder's folder tree, creates folders in the open one and reports the
 * chosen folder.
 */
public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {

    void openFolder(BinderFolder folder);

    void createFolder(String name);

    void onFolderSelected(UserBinder binder, Bundle args);
}
