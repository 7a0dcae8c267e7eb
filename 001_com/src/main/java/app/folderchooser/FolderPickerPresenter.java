/*
 * Runs a folder picker for one binder. It loads the binder, lists the subfolders and files of the
 * folder being shown, and lets the user create a folder or pick the current one. initialize must
 * run before onViewCreate, because it builds both interactors and sets the binder id that
 * onViewCreate uses to start the load. Each openFolder call clears the two stored lists and
 * subscribes for the new folder's subfolders and files. Each result that arrives is pushed to the
 * view together with the other list. Picking a folder posts an ActionEvent on the shared bus,
 * which this presenter joins in initialize and leaves in cleanup.
 */
package app.folderchooser;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.chooser.folder.SelectFolderPresenter;
import com.belrazo.binder.ui.chooser.folder.SelectFolderView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class FolderPickerPresenter extends MvpPresenterBase<SelectFolderView, BinderObject>
        implements SelectFolderPresenter, BinderFileFolderInteractor.OnBinderFileFolderCallback {

    private static final String TAG = "c";

    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private String binderId;
    /**
     * Folder whose contents are shown. It is null until openFolder is first called and again after
     * cleanup, and isInCurrentFolder compares parents against it.
     */
    private BinderFolder currentFolder;
    /**
     * Latest subfolder and file lists for currentFolder. Each is null from openFolder or cleanup
     * until its own subscription delivers, and showListItems reads both together.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();


    /**
     * True when the folder's parent is currentFolder, either the same object or an equal one. The
     * identity test also matches a parent-less folder while currentFolder is null, and a null
     * folder is never counted as inside.
     */
    private boolean isInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }

        BinderFolder parent = folder.getParent();
        return parent == currentFolder || (parent != null && parent.equals(currentFolder));

    }

    @Override
    public void initialize(BinderObject binderObject) {
        // Passing this as the callback routes created, updated and deleted events to the on-Binder
        // methods below; of these, only folder creation is acted on.
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, this, null);
        BusProvider.getInstance().register(this);
        binderInteractor = new BinderInteractorImpl();
        binderId = binderObject.getObjectId();
    }

    @Override
    public void cleanup() {
        // The base class is cleaned up first, then each interactor is released and nulled, so a
        // later createFolder call does nothing.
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
        subFolders.set(null);
        subFiles.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectFolderView folderView) {
        super.onViewCreate(folderView);
        // Progress stays up until openFolder runs from onBinderLoadSuccess, or until the load
        // error or failure callbacks below hide it.
        mView.showProgress();
        // The callback is registered before load is called, so load results are not missed.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean needSaveToData) {
                // currentFolder is still null on the first load, so the first call passes null to
                // openFolder and on to both subscribe calls. A later successful load reopens the
                // folder already shown.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {
                Log.e(TAG, "onBinderLoadError(), errorCode={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
                Log.e(TAG, "onBinderLoadFailed(), errorCode={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            // The remaining binder callbacks do nothing; the picker reacts only to load success,
            // error and failure.
            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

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
            public void onBinderMemberTyping(BinderMember binderMember, long time) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }
        });
        binderInteractor.load(binderId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The previous folder is captured before currentFolder is overwritten, so the view can be
        // told what changed from and to.
        final BinderFolder oldFolder = currentFolder;
        currentFolder = folder;

        if (mView != null) {
            mView.navigateTo(folder);
            mView.notifyFolderChanged(oldFolder, folder);
        }

        // Clearing both lists before subscribing keeps lists stored for the previous folder from
        // being shown alongside the new folder.
        subFolders.set(null);
        subFiles.set(null);
        Interactor.Callback<List<BinderFolder>> callbackFolder = new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> folders) {
                storeSubFolders(folders);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMsg);
            }

            // Stores the result, then redraws with whatever file list is stored at that moment,
            // which may still be null.
            public void storeSubFolders(List<BinderFolder> folders) {
                subFolders.set(folders);
                showListItems();
            }
        };
        // Uses currentFolder, which was just set to the folder argument, so both subscriptions
        // target the folder being opened.
        fileFolderInteractor.subscribeSubFolders(currentFolder, callbackFolder);
        Interactor.Callback<List<BinderFile>> callbackFile = new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                storeSubFiles(files);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
            }

            public void storeSubFiles(List<BinderFile> files) {
                subFiles.set(files);
                showListItems();
            }
        };
        fileFolderInteractor.subscribeSubFiles(currentFolder, callbackFile);
        if (mView != null) {
            mView.hideProgress();
            // Passes whatever the two callbacks have stored by this point, null for a result that
            // has not arrived yet; each callback shows the lists again when its result arrives.
            showListItems();
        }

    }

    /**
     * Reads both references separately and passes them as they are, so the view must accept a null
     * for either list.
     */
    private void showListItems() {
        List<BinderFolder> folders = subFolders.get();
        List<BinderFile> files = subFiles.get();
        if (mView != null) {
            mView.setListItems(folders, files);
        }
    }

    /**
     * Does nothing before initialize or after cleanup, since the interactor is null then. The new
     * folder is created inside currentFolder. On success the view hides progress and loads the new
     * folder; on error only the progress indicator is hidden.
     */
    @Override
    public void createFolder(String name) {
        if (fileFolderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            fileFolderInteractor.createFolder(name, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder folder) {
                    onFolderCreated(folder);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }

                public void onFolderCreated(BinderFolder folder) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.loadFiles(folder);
                    }
                }
            });
        }
    }

    /**
     * File, page and folder update and delete events need no action in the picker.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> list) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> list) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> list) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

    }

    /**
     * Keeps only new folders whose parent is currentFolder, and removes the others from the passed
     * list itself, so that list must allow removal. Example: three created folders with one under
     * currentFolder leave a one-item list for the view. A null or empty input returns early. If
     * filtering removes every folder, the view is still notified with an empty list.
     */
    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        Iterator<BinderFolder> it = folders.iterator();
        while (it.hasNext()) {
            BinderFolder f = it.next();
            if (!isInCurrentFolder(f)) {
                it.remove();
            }
        }
        if (mView != null) {
            mView.notifyFolderItemsAdded(folders);
        }

    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> list) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> list) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> list) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> list) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> list) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * args must be non-null, because action_id is read from it first. When a folder is open, a
     * BinderFolderVO copy of it is parceled into args under that VO class's simple name. With
     * currentFolder null, no folder entry is added. The event carries the binder, the action id
     * and args, and is posted on the shared bus.
     */
    @Override
    public void onFolderSelected(UserBinder binder, Bundle args) {
        ActionEvent action = new ActionEvent(binder, args.getInt("action_id"));
        if (currentFolder != null) {
            BinderFolderVO folder = new BinderFolderVO();
            folder.copyFrom(currentFolder);
            args.putParcelable(BinderFolderVO.class.getSimpleName(), Parcels.wrap(folder));
        }
        action.setArguments(args);
        BusProvider.getInstance().post(action);
    }
}
