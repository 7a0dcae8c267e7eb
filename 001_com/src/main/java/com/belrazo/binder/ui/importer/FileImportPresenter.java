/*
 * Presenter contract for the importer: it lists the available entries and drops an entry by id.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;

import app.binder.share.FileEntry;

import java.util.List;

public interface FileImportPresenter extends MvpPresenter<FileImportView, String> {
    List<FileEntry> getAvailableEntries();
    void removeFileImportEntry(int id);
}
