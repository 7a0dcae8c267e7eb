/*
 * Supplies the file chooser view with the folders and files of one binder, one folder level at a
 * time. initialize stores the binder and creates both interactors. onViewCreate then loads the
 * binder, and once that load succeeds, getFoldersAndFiles subscribes to the subfolders and
 * subfiles of currentFolder and hands both lists to the view. openFolder and onBack change
 * currentFolder and rerun the listing, and every file, folder or page change reported through the
 * file/folder interactor callback reruns it as well. Selected files leave as an ActionEvent on the
 * shared bus.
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

public class SelectFilesPresenterImpl
        extends MvpPresenterBase<SelectFilesView, BinderObject>
        implements SelectFilesPresenter, BinderFileFolderInteractor.OnBinderFileFolderCallback {

    private static final String TAG = "SelectFilesPresenterImpl";
    private BinderObject binder;
    private String binderId;
    private BinderInteractor binderInteractor;

    private BinderFileFolderInteractor fileFolderInteractor;

    /**
     * Folder whose contents are listed. It stays null until openFolder is called, and it is passed
     * unchanged to both subscriptions.
     */
    private BinderFolder currentFolder = null;

    /**
     * Hold the latest lists stored by the subscription callbacks. getFoldersAndFiles clears them
     * before subscribing, so lists from an earlier folder are not handed to the view again.
     */
    private AtomicReference folders = new AtomicReference();
    private AtomicReference files = new AtomicReference();

    /**
     * initialize obtains its interactor through this method instead of constructing it inline, so
     * overriding it changes which implementation the presenter uses.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObject binder) {
        // Must run before onViewCreate, because loadData relies on binderInteractor and binderId
        // set here. The binder must be non-null, since its object id is read below.
        this.binder = binder;
        fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(this.binder, this, null);
        binderInteractor = new BinderInteractorImpl();
        binderId = binder.getObjectId();
    }

    @Override
    public void cleanup() {
        // Both interactors are cleaned up and dropped, and the folder, id and cached lists are
        // reset, so the presenter needs initialize again before any further loading.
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
    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);
        loadData();
    }

    protected void loadData() {
        // Only a successful binder load triggers the first listing. Every other callback,
        // including the failure ones, is empty, so a failed load leaves the view without a
        // listing.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isLoadMore) {
                getFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int error, String errorMsg) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int error, String errorMsg) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long date) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderLoadError(int error, String errorMsg) {

            }
        });
        // The load starts after the callback has been registered on the line above, so the success
        // notification has a receiver.
        binderInteractor.load(binderId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        currentFolder = folder;
        getFoldersAndFiles();
    }

    /**
     * Steps up one level when the current folder has a parent. At the top level, or when no folder
     * is open, it changes nothing. It returns true in every case, so the back press is always
     * reported as handled.
     */
    @Override
    public boolean onBack() {
        if (currentFolder != null) {
            BinderFolder parentFolder = currentFolder.getParent();
            if (parentFolder != null) {
                openFolder(currentFolder.getParent());
            }
        }
        return true;
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle args) {
        // args must be non-null. Its int under "action_id" becomes the event's action, and
        // Bundle.getInt gives 0 when the key is absent. The whole bundle is attached as both tag
        // and arguments for bus subscribers.
        ActionEvent event = new ActionEvent(files, args.getInt("action_id"));
        event.setTag(args);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }

    /**
     * Runs after each successful binder load, folder change and model change. It shows progress,
     * clears both cached lists and starts both subscriptions. It then hides progress and passes
     * the view whatever lists the callbacks have stored by that point, so a list whose callback
     * has not yet completed is passed as null.
     */
    protected void getFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if (mView != null) {
            mView.showProgress();
        }
        folders.set(null);
        files.set(null);

        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            public void setFolders(List<BinderFolder> folders) {
                SelectFilesPresenterImpl.this.folders.set(folders);
            }

            @Override
            public void onError(int error, String errorMessage) {
                // Errors are only logged, and the folder list stays null for this round.
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", error, errorMessage);
            }

            @Override
            public void onCompleted(List<BinderFolder> list) {
                setFolders(list);
            }
        });

        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            public void setFiles(List<BinderFile> files) {
                SelectFilesPresenterImpl.this.files.set(files);
            }

            @Override
            public void onError(int error, String errorMessage) {
                // Errors are only logged, and the file list stays null for this round.
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", error, errorMessage);
            }

            @Override
            public void onCompleted(List<BinderFile> list) {
                setFiles(list);
            }
        });

        if (mView != null) {
            mView.hideProgress();
            mView.setListItems((List<BinderFolder>) folders.get(), (List<BinderFile>) files.get());
        }
    }

    /**
     * This handler and all the ones below ignore their argument and rebuild the full listing for
     * currentFolder from scratch.
     */
    public void onBinderFilesCreated(List<BinderFile> binderFiles) {
        getFoldersAndFiles();
    }

    public void onBinderFilesUpdated(List<BinderFile> binderFiles) {
        getFoldersAndFiles();
    }

    public void onBinderFilesDeleted(List<BinderFile> binderFiles) {
        getFoldersAndFiles();
    }

    public void onBinderFileOrderUpdated(BinderFolder folder) {
        getFoldersAndFiles();
    }

    public void onBinderFoldersCreated(List<BinderFolder> binderFolders) {
        getFoldersAndFiles();
    }

    public void onBinderFoldersUpdated(List<BinderFolder> binderFolders) {
        getFoldersAndFiles();
    }

    public void onBinderFoldersDeleted(List<BinderFolder> binderFolders) {
        getFoldersAndFiles();
    }

    public void onBinderPagesCreated(List<BinderPage> pages) {
        getFoldersAndFiles();
    }

    public void onBinderPagesUpdated(List<BinderPage> pages) {
        getFoldersAndFiles();
    }

    public void onBinderPagesDeleted(List<BinderPage> pages) {
        getFoldersAndFiles();
    }

    public void onBinderPageOrderUpdated() {
        getFoldersAndFiles();
    }

}
