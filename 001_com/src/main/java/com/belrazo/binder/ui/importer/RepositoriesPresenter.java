/*
 * Presenter contract for repository entries, initialized with a PartnerServiceFactory, that can
 * save a list of FileEntry items.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpPresenter;

import app.binder.share.FileEntry;

import java.util.List;

public interface RepositoriesPresenter extends MvpPresenter<RepositoriesView, PartnerServiceFactory> {
    void save(List<FileEntry> items);
}
