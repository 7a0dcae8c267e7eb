/*
 * View contract that receives the file entries to display.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;

import app.binder.share.FileEntry;

import java.util.List;

public interface FileImportView extends MvpView {
    void setListItems(List<FileEntry> items);
}
