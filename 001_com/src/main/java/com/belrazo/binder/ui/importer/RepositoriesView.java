/*
 * View contract that receives the list of FileEntry items to show.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;

import app.binder.share.FileEntry;

import java.util.List;

public interface RepositoriesView extends MvpView {
    void setListItems(List<FileEntry> items);
}
