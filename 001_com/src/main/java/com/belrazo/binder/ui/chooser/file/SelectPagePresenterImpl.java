/*
 * Loads the folders and files of the binder's current folder and passes them to SelectPageView.
 * initialize must run first to create both interactors. onViewCreate then loads the binder, and
 * its success callback triggers the first fetch. openFolder and every file, folder and page change
 * reported by the file-folder interactor repeat the same fetch. Each fetch subscribes for both
 * lists and hands the view whatever the callbacks have stored by the time both subscribe calls
 * return.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectPagePresenterImpl extends MvpPresenterBase<SelectPageView, BinderObject> implements SelectPagePresenter, BinderFileFolderInteractor.OnBinderFileFolderCallback {
    private static final String TAG = "d";

    private BinderObject binder;

    private String binderId;

    private BinderFolder currentFolder = null;
    /**
     * Filled by the subscription callbacks and read right after the subscribe calls; a list not
     * yet delivered is read as null.
     */
    private AtomicReference folders = new AtomicReference();
    private AtomicReference files = new AtomicReference();
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;

    /**
     * Shows progress, resets both references, subscribes for subfolders and subfiles of
     * currentFolder, then hides progress and passes both stored lists to the view. A null
     * currentFolder is passed straight to the interactor.
     */
    private void getFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");

        if (mView != null) {
            mView.showProgress();
        }

        // Clearing first keeps lists from an earlier folder from being shown for the new one.
        folders.set(null);
        files.set(null);

        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            public void storeFolders(List<BinderFolder> res) {
                folders.set(res);
            }

            @Override
            public void onCompleted(List<BinderFolder> binderFolders) {
                storeFolders(binderFolders);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error the reference stays null, so the view gets null for that section and
                // shows none of it.
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            public void storeFiles(List<BinderFile> res) {
                files.set(res);
            }

            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                storeFiles(binderFiles);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });

        if (mView != null) {
            mView.hideProgress();
            mView.setListItems((List) folders.get(), (List) files.get());
        }
    }

    /**
     * Package-private and overridable, so the interactor can be replaced from within the package.
     */
    BinderFileFolderInteractor createInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * Passing this registers the presenter for the file, folder and page change callbacks below. A
     * null binder gives a null binderId for the later load.
     */
    @Override
    public void initialize(BinderObject b) {
        binder = b;
        fileFolderInteractor = createInteractor();
        fileFolderInteractor.init(this.binder, this, null);
        binderInteractor = new BinderInteractorImpl();
        binderId = binder != null ? binder.getObjectId() : null;
    }

    /**
     * Releases both interactors and resets navigation and cached lists, so initialize must run
     * again before the presenter is reused.
     */
    @Override
    public void cleanup() {
        super.cleanup();

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        currentFolder = null;
        binderId = null;
        folders.set(null);
        files.set(null);
    }

    @Override
    public void onViewCreate(SelectPageView view) {
        super.onViewCreate(view);

        // Only a successful load triggers the first fetch. Failures and other binder events are
        // ignored, leaving the view empty.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean loadPageDone) {
                getFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {
            }

            public void onBinderUpdated() {
            }

            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
            }
        });

        // Loads by the id captured in initialize, so initialize must already have run.
        binderInteractor.load(binderId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        currentFolder = folder;
        getFoldersAndFiles();
    }

    /**
     * Always reports the back press as handled. It moves to the parent when one exists and
     * otherwise changes nothing.
     */
    @Override
    public boolean onBack() {
        if (currentFolder != null) {
            if (currentFolder.getParent() != null) {
                openFolder(currentFolder.getParent());
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle bundle) {
        // The bundle must be non-null; a missing action_id key reads as 0. The whole bundle rides
        // along as the event tag on the shared bus.
        ActionEvent event = new ActionEvent(files, bundle.getInt("action_id"));
        event.setTag(bundle);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> newFiles) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> updatedFiles) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> deletedFiles) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> newFolders) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> updatedFolders) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> deletedFolders) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> newPages) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> updatedPages) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> deletedPages) {
        getFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        getFoldersAndFiles();
    }
}
