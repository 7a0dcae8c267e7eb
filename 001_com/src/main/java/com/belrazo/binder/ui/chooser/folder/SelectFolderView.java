/*
 * Lets the folder picker's presenter move the screen into a folder, fill its lists, replace a
 * changed folder, start a folder's file load and add newly created folders.
 */
package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The folder picker screen, as its presenter drives it.
 */
public interface SelectFolderView extends MvpView {

    void navigateTo(BinderFolder folder);

    void setListItems(List folders, List files);

    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);

    void loadFiles(BinderFolder folder);

    void notifyFolderItemsAdded(List addedFolders);
}
