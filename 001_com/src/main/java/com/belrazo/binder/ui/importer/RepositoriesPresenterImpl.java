/*
 * Keeps the importer screen's entry list and stores the entries' enabled states. onViewCreate
 * gives the entries to the view, and save merges the given entries into the id-to-boolean map kept
 * in the private "apps" shared preferences.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.app.PartnerServiceFactory;

import java.util.List;

class RepositoriesPresenterImpl implements RepositoriesPresenter {

    private final Context context;

    private RepositoriesView view;
    private List<app.binder.share.FileEntry> entries;

    public RepositoriesPresenterImpl(Context context, List<app.binder.share.FileEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void initialize(PartnerServiceFactory serviceFactory) {
        // nothing to do
    }

    @Override
    public void cleanup() {
        // nothing to do
    }

    @Override
    public void onViewCreate(RepositoriesView view) {
        this.view = view;
        if (view != null) {
            view.setListItems(entries);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void save(List<app.binder.share.FileEntry> entries) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        // Stored states are loaded first, so ids missing from the list keep their saved value.
        // Each entry overwrites only its own id, and when an id appears twice the later entry
        // wins.
        SparseBooleanArray states = FileImportEntryUtils.EntryIdStore.load(sharedPreferences);
        for (app.binder.share.FileEntry entry : entries) {
            states.put(entry.getId(), entry.isEnabled());
        }
        FileImportEntryUtils.EntryIdStore.save(sharedPreferences, states);
        // Keeps the saved list so that a later onViewCreate shows it.
        this.entries = entries;
    }
}
