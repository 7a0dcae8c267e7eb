/*
 * Builds two lists of import entries: the one shown by a FileImportView, and the list of every
 * available entry with the user's on/off choice. onViewCreate either rebuilds at once when there
 * is no binder id, or loads the binder through a BinderInteractor. Once the binder loads, the
 * owner capability is fetched, and its "tags" replace the organization config before the rebuild;
 * a fetch error rebuilds with the previous config. Between initialize and cleanup the presenter
 * also listens to the "apps" preferences and rebuilds whenever "ids-v2" changes. Every rebuild
 * goes through rebuildEntries, which combines stored choices with the gates in
 * FileImportEntryUtils.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileImportPresenterImpl implements FileImportPresenter,
        SharedPreferences.OnSharedPreferenceChangeListener,
        BinderInteractor.OnBinderCallback {

    private static final String TAG = "c";
    private final String binderId;

    private final SharedPreferences prefs;
    private final FileImportEntryUtils.BinderTypeFilter typeFilter;

    private BinderInteractor interactor;
    /**
     * Starts as the default config (everything allowed, to-do on) and is replaced once the owner
     * capability returns tags.
     */
    private FileImportEntryUtils.OrgFileImportConfig orgConfig;

    /**
     * The entries shown in the view: the folder first, then user-enabled entries in ID_MAP key
     * order, then More.
     */
    private final List entries = new ArrayList<>();
    /**
     * Every entry that passes the availability gates, enabled or not, each carrying the user's
     * choice. The same list object is cleared and refilled on each rebuild.
     */
    private final List availableEntries = new ArrayList<>(20); // The configuration entries

    private FileImportView view;

    public FileImportPresenterImpl(Context context, String binderId, String binderType) {
        this.binderId = binderId;
        this.typeFilter = new FileImportEntryUtils.BinderTypeFilter(binderType);
        this.orgConfig = new FileImportEntryUtils.OrgFileImportConfig(null);
        // The same "apps" file that EntryIdStore.load reads and EntryIdStore.save writes.
        this.prefs = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing without an interactor, so no rebuild is triggered from here in that case.
     */
    private void fetchOwnerCap() {
        if (interactor != null) {
            Log.i(TAG, "FileImport fetchOwnerCap getOrgId = {}, getOrgName = {}", MyProfileInteractorImpl.getInstance().getOrgId(), MyProfileInteractorImpl.getInstance().getOrgName());
            interactor.fetchOwnerCap(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleOwnerCap((Map) result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On failure the list is still built, using whatever orgConfig was set before.
                    rebuildEntries();
                }

                void handleOwnerCap(Map result) {
                    Log.i(TAG, "FileImport fetchOwnerCap response = {}", result);
                    // A result without "tags" keeps the current config.
                    if (result.containsKey("tags")) {
                        Map tags = (Map) result.get("tags");
                        orgConfig = new FileImportEntryUtils.OrgFileImportConfig(tags);
                    }
                    rebuildEntries();
                }
            });
        }
    }

    /**
     * Ids absent from the stored choices count as enabled. The view is handed the same entries
     * list object each time.
     */
    private void rebuildEntries() {
        // Reload the user's preferences
        final SparseBooleanArray ids = FileImportEntryUtils.EntryIdStore.load(prefs);

        // Rebuild the entries
        entries.clear();
        availableEntries.clear();

        // Folder is listed but not user configurable
        final int folderTypeId = 0;
        // The folder goes only into entries and never into availableEntries, so it cannot be
        // toggled.
        if (isEntryAvailable(folderTypeId)) {
            entries.add(new app.binder.share.FileEntry(folderTypeId, false));
        }

        int size = FileImportEntryUtils.EntryIdStore.ID_MAP.size();
        // ID_MAP keys run in ascending order and start with -2 and -1, which BinderTypeFilter
        // always rejects.
        for (int index = 0; index < size; index++) {
            final int entryId = FileImportEntryUtils.EntryIdStore.ID_MAP.keyAt(index);
            if (isEntryAvailable(entryId)) {
                final boolean userEnabled = FileImportEntryUtils.EntryIdStore
                        .isEnabled(entryId, ids);
                Log.i(TAG, "FileImport isUserEnabled = {}", userEnabled);
                final app.binder.share.FileEntry entry = new app.binder.share.FileEntry(entryId, userEnabled);

                // Add to available entries.
                availableEntries.add(entry);

                if (userEnabled) {
                    // Cloud entries the user enabled are shown but marked non-editable.
                    if (FileImportEntryUtils.isSpecialEntry(entryId)) {
                        entry.setEditable(false);
                    }
                    entries.add(entry);
                }
            }
        }

        // More
        if (isEntryAvailable(21)) {
            // More goes last and, like the folder, is not added to availableEntries.
            entries.add(app.binder.share.FileEntry.MORE);
        }

        // Refresh the view
        if (view != null) {
            view.setListItems(entries);
        }
    }

    private boolean isEntryAvailable(int entryId) {
        Log.i(TAG, "FileImport entryId = {} - {} - {} - {} - {}, ", entryId
                , typeFilter.isEnabled(entryId)
                , orgConfig.isEnabled(entryId)
                , FileImportEntryUtils.EntryEnablement.isEnabled(entryId)
                , FileImportEntryUtils.DeviceSupport.isSupported(entryId));

        // All four gates must allow the id. For example, to-do (8) in a "CHAT" binder still needs
        // orgConfig's to-do switch and its Flaggr flag.
        return typeFilter.isEnabled(entryId)
                && orgConfig.isEnabled(entryId)
                && FileImportEntryUtils.EntryEnablement.isEnabled(entryId)
                && FileImportEntryUtils.DeviceSupport.isSupported(entryId);
    }

    // LIFE CYCLE

    @Override
    public void initialize(String arg) {
        // Pairs with the unregister in cleanup; between the two calls, choices saved through
        // EntryIdStore.save trigger rebuilds.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    // View Life Cycle

    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;

        // Clears the shown list so that no earlier entries remain while the binder loads.
        entries.clear();
        if (!TextUtils.isEmpty(binderId)) {
            // Any previous interactor is cleaned up before a new one loads the binder.
            if (interactor != null) {
                interactor.cleanup();
            }
            interactor = new BinderInteractorImpl();
            interactor.init(this);
            interactor.load(binderId, null);
        } else {
            rebuildEntries();
        }
    }

    @Override
    public void onViewDestroy() {
        // Later rebuilds still refill the lists but skip pushing them to a view.
        view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);

        // Only the v2 key triggers a rebuild; removing the old "ids" key during migration does
        // not.
        if ("ids-v2".equals(key)) {
            rebuildEntries();
        }
    }

    //==============================================================================================
    // Public API
    //==============================================================================================

    @Override
    public List getAvailableEntries() {
        // Returns the live list, which later rebuilds clear and refill in place.
        return availableEntries;
    }

    @Override
    public void onBinderLoadSuccess(boolean b) {
        // With the binder loaded, the next step is the owner capability fetch, which ends in
        // rebuildEntries.
        fetchOwnerCap();
    }

    /**
     * Load failures and the other binder events below leave both entry lists as they are.
     */
    @Override
    public void onBinderLoadFailed(int i, String s) {

    }

    @Override
    public void onBinderLoadError(int i, String s) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderMembersCreated(List list) {

    }

    @Override
    public void onBinderMembersUpdated(List list) {

    }

    @Override
    public void onBinderMembersDeleted(List list) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void removeFileImportEntry(int id) {
        // Removes the first entry with this id from availableEntries only. The shown list is
        // unchanged, and the next rebuild brings the entry back.
        if (availableEntries != null) {
            for (Iterator<app.binder.share.FileEntry> it = availableEntries.iterator(); it.hasNext(); ) {
                final app.binder.share.FileEntry availableEntry = it.next();
                if (availableEntry.getId() == id) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
