/*
 * Provides folder operations on one chat's binder: listing subfolders, deleting, renaming and
 * sharing folders, plus a change listener. Each operation first loads the chat's binder through
 * binderInteractor and passes a callback object made for that call. Once the binder loads, that
 * object binds binderFileFolderInteractor to the loaded binder with the shared changedCallback. It
 * then sends the request with a nested result callback. Errors from either stage reach the
 * caller's ApiCallback as SDK codes and messages, FolderImpl wrappers carry BinderFolder entities
 * in and out, and cleanup releases and nulls both interactors.
 */
package com.belrazo.sdk.chat.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FolderRepoImpl implements FolderRepo {
    static final String TAG = "FolderRepoImpl";

    /**
     * The chat whose user binder every operation targets; each method casts it to ChatImpl, so any
     * other Chat type fails with a ClassCastException at call time.
     */
    private final Chat chat;
    /**
     * Loads the chat's binder before each operation; its getBinder() result is what the
     * file-folder interactor is then bound to.
     */
    BinderInteractor binderInteractor;
    /**
     * Performs the folder requests and delivers change events; created once here but bound again
     * by setOnChangedListener and by every operation.
     */
    BinderFileFolderInteractor binderFileFolderInteractor;
    /** The listener's callback, kept when each operation binds the interactor again. */
    BinderFileFolderInteractor.OnBinderFileFolderCallback changedCallback;

    /**
     * Both interactors come from the shared InteractorFactory; neither is bound to a binder here,
     * which happens only in setOnChangedListener or after a binder load.
     */
    public FolderRepoImpl(Chat binder) {
        this.chat = binder;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    /**
     * Wraps each BinderFolder in a new FolderImpl, keeping order, so two entities give two
     * wrappers; a null list gives an empty list, and a non-BinderFolder element fails at the cast
     * in the loop.
     */
    final List wrapFolders(List binderFolders) {
        List folders = new ArrayList<>();
        if (binderFolders != null) {
            for (BinderFolder binderFolder : (List<BinderFolder>)binderFolders) {
                folders.add(new FolderImpl(binderFolder));
            }
        }
        return folders;
    }

    /**
     * Reverse of wrapFolders: takes each FolderImpl's BinderFolder in order; every element must be
     * a FolderImpl or the cast throws, and a null list gives an empty list.
     */
    final List unwrapFolders(List folders) {
        List binderFolders = new ArrayList<>();
        if (folders != null) {
            for (Folder folder : (List<Folder>)folders) {
                binderFolders.add(((FolderImpl)folder).getBinderFolder());
            }
        }
        return binderFolders;
    }

    /**
     * The folder must be non-null because its name is read for the log before the binder load
     * starts; the subfolder list reaches callback only after both stages of FetchFoldersCallback
     * succeed.
     */
    @Override
    public void fetchFolders(Folder folder,@NonNull ApiCallback<List<Folder>> callback) {
        Log.i(TAG, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBinderId(), new FetchFoldersCallback(this, folder, callback));
    }

    /**
     * The caller gets onCompleted(null) once both the binder load and the delete succeed, or one
     * converted error from whichever stage fails.
     */
    @Override
    public void deleteFolder(Folder folder,@NonNull ApiCallback<Void> callback) {
        Log.i(TAG, "deleteFolders() called with file = {}, callback = {}", folder, callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBinderId() , new DeleteFolderCallback(this, folder, callback));
    }

    /**
     * newName goes to the interactor's renameFolder unchanged; success reports onCompleted(null).
     */
    @Override
    public void renameFolder(Folder folder, String newName,@NonNull ApiCallback<Void> callback) {
        Log.i(TAG, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBinderId(), new RenameFolderCallback(this, folder, newName, callback));
    }

    /**
     * folders must be non-null because its size is logged, and each element must be a FolderImpl
     * because it is unwrapped after the load.
     */
    @Override
    public void shareFolders(List<Folder> folders, @NonNull ApiCallback<ShareData> callback) {
        Log.i(TAG, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl)chat).getUserBinder().getBinderId(), new ShareFoldersCallback(this, folders, callback));
    }

    @Override
    public void setOnChangedListener(@NonNull BaseRepo.OnRepoChangedListener<Folder> listener) {
        // Only the folder create, update and delete events reach the listener, each wrapped as
        // FolderImpl. File and page events are dropped. Every operation later calls init again on
        // this same interactor with this callback.
        binderFileFolderInteractor.init(
                ((ChatImpl) chat).getUserBinder().getInnerBinder(),
                changedCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
                    @Override
                    public void onBinderFilesCreated(List binderFiles) {

                    }

                    @Override
                    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

                    }

                    @Override
                    public void onBinderPagesCreated(List binderPages) {

                    }

                    @Override
                    public void onBinderPagesUpdated(List binderPages) {

                    }

                    @Override
                    public void onBinderPagesDeleted(List binderPages) {

                    }

                    @Override
                    public void onBinderPageOrderUpdated() {

                    }

                    @Override
                    public void onBinderFilesUpdated(List binderFiles) {

                    }

                    @Override
                    public void onBinderFilesDeleted(List binderFiles) {

                    }

                    @Override
                    public void onBinderFoldersCreated(List binderFolders) {
                        Log.i(TAG, "onBinderFoldersCreated() with size = {}", binderFolders.size());
                        listener.onCreated(wrapFolders(binderFolders));
                    }

                    @Override
                    public void onBinderFoldersUpdated(List binderFolders) {
                        Log.i(TAG, "onBinderFoldersUpdated() with size = {}", binderFolders.size());
                        listener.onUpdated(wrapFolders(binderFolders));
                    }

                    @Override
                    public void onBinderFoldersDeleted(List binderFolders) {
                        Log.i(TAG, "onBinderFoldersDeleted() with size = {}", binderFolders.size());
                        listener.onDeleted(wrapFolders(binderFolders));
                    }
                }, null
        );
    }

    @Override
    public List<Folder> getList() {
        // No folder list is cached here, so every call throws and callers must use the
        // asynchronous fetchFolders.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    /**
     * Each interactor is cleaned up and then nulled, so a second call does nothing;
     * changedCallback is left as it was.
     */
    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

    /**
     * First stage of fetchFolders: waits for the binder load, then asks for the given folder's
     * subfolders, and both stages report to the same caller callback.
     */
    class FetchFoldersCallback implements ApiCallback {

        final FolderRepoImpl repo;
        final Folder folder;
        final ApiCallback callback;

        FetchFoldersCallback(FolderRepoImpl repo,Folder folder, ApiCallback callback) {
            this.repo = repo;
            this.folder = folder;
            this.callback = callback;
        }

        public void onBinderLoaded(BinderObject binderObject) {
            // Rebinding to the freshly loaded binder with changedCallback keeps the change
            // listener attached after this init; if setOnChangedListener was never called, the
            // callback passed is null.
            repo.binderFileFolderInteractor.init(repo.binderInteractor.getBinder(), repo.changedCallback, null);
            // The folder must be a FolderImpl, since its BinderFolder is what gets subscribed.
            repo.binderFileFolderInteractor.subscribeSubFolders(((FolderImpl) folder).getBinderFolder(), new SubFoldersCallback(this));
        }

        public void onError(int error, String errorString) {
            Log.e(TAG, "fetchFolders() loadBinder() failed, errorCode={}, message={}", error, errorString);
            // The interactor's code is mapped to an SDK code and the message is derived from that
            // SDK code, so errorString only reaches the log.
            int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            callback.onError(errCode, errMsg);
        }

        @Override
        public void onCompleted(Object binderObject) {
            // The load result is cast to BinderObject; any other type throws ClassCastException
            // before onBinderLoaded runs.
            onBinderLoaded((BinderObject)binderObject);
        }

        /**
         * Second stage: turns the interactor's subfolder list into FolderImpl wrappers for the
         * caller.
         */
        class SubFoldersCallback implements Interactor.Callback {
            final FetchFoldersCallback fetch;

            SubFoldersCallback(FetchFoldersCallback fetch) {
                this.fetch = fetch;
            }

            public void handleSubFolders(List file) {
                Log.i(TAG, "fetchFolders() success with file size = {}", file.size());
                // A null list would fail at the size log above, before any wrapping.
                fetch.callback.onCompleted(fetch.repo.wrapFolders(file));
            }

            public void onError(int error, String errorString) {
                Log.e(TAG, "fetchFolders() failed, errorCode={}, message={}", error, errorString);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                fetch.callback.onError(errCode, errMsg);
            }

            @Override
            public void onCompleted(Object file) {
                handleSubFolders((List)file);
            }
        }
    }

    /**
     * Same two-stage shape as FetchFoldersCallback, but the second stage deletes the folder and
     * completes with no value.
     */
    class DeleteFolderCallback implements ApiCallback {

        final FolderRepoImpl repo;
        final Folder folder;
        final ApiCallback callback;

        DeleteFolderCallback(FolderRepoImpl repo,Folder folder, ApiCallback callback) {
            this.repo = repo;
            this.folder = folder;
            this.callback = callback;
        }

        public void onBinderLoaded(BinderObject binderObject) {
            Log.i(TAG, "deleteFolders() and loadBinder() success!");
            repo.binderFileFolderInteractor.init(repo.binderInteractor.getBinder(), repo.changedCallback, null);
            // The boolean argument is true for every delete made through this repo.
            repo.binderFileFolderInteractor.deleteFolder(((FolderImpl) folder).getBinderFolder(), true, new DeleteResultCallback(this));
        }

        public void onError(int error, String errorString) {
            Log.e(TAG, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", error, errorString);
            int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            callback.onError(errCode, errMsg);
        }

        @Override
        public void onCompleted(Object binderObject) {
            onBinderLoaded((BinderObject)binderObject);
        }

        class DeleteResultCallback implements Interactor.Callback {
            final DeleteFolderCallback deleteCallback;

            DeleteResultCallback(DeleteFolderCallback deleteCallback) {
                this.deleteCallback = deleteCallback;
            }

            public void onDeleted(Void result) {
                Log.i(TAG, "deleteFolders() success!");
                // Success carries no payload, so the caller always receives null.
                deleteCallback.callback.onCompleted(null);
            }

            /**
             * Here the interactor's error code is converted to an SDK code before it goes to the
             * caller.
             */
            public void onError(int error, String errorString) {
                Log.e(TAG, "deleteFolders(), errorCode={}, message={}", error, errorString);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                deleteCallback.callback.onError(errCode, errMsg);
            }

            @Override
            public void onCompleted(Object result) {
                onDeleted((Void)result);
            }
        }
    }

    /**
     * Rename variant: keeps newName so the second stage can pass it to the interactor and log it
     * on success.
     */
    class RenameFolderCallback implements ApiCallback {

        final FolderRepoImpl repo;
        final Folder folder;
        final String newName;
        final ApiCallback callback;

        RenameFolderCallback(FolderRepoImpl repo,Folder folder, String newName, ApiCallback callback) {
            this.repo = repo;
            this.folder = folder;
            this.newName = newName;
            this.callback = callback;
        }

        public void onBinderLoaded(BinderObject binderObject) {
            Log.i(TAG, "renameFolder() and loadBinder() success!");
            // This local BinderFolder shadows the field of the same name, which is why the field
            // is read as this.folder.
            BinderFolder folder = ((FolderImpl) this.folder).getBinderFolder();
            repo.binderFileFolderInteractor.init(repo.binderInteractor.getBinder(), repo.changedCallback, null);
            repo.binderFileFolderInteractor.renameFolder(folder, newName, new RenameResultCallback(this));
        }

        public void onError(int error, String errorString) {
            Log.e(TAG, "renameFolder() and loadBinder() failed with errorCode={}, message={}", error, errorString);
            int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            callback.onError(errCode, errMsg);
        }

        @Override
        public void onCompleted(Object binderObject) {
            onBinderLoaded((BinderObject)binderObject);
        }

        class RenameResultCallback implements Interactor.Callback {
            final RenameFolderCallback renameCallback;

            RenameResultCallback(RenameFolderCallback callback) {
                this.renameCallback = callback;
            }

            public void onRenamed(Void _void) {
                Log.i(TAG, "renameFolder() success with name = {}", renameCallback.newName);
                // As with delete, the caller always gets null on success.
                renameCallback.callback.onCompleted(null);
            }

            public void onError(int error, String str) {
                Log.e(TAG, "renameFolder() failed with errorCode={}, message={}", error, str);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                renameCallback.callback.onError(errCode, errMsg);
            }

            @Override
            public void onCompleted(Object s) {
                onRenamed((Void) s);
            }
        }
    }

    /**
     * Share variant: the folder list is unwrapped to BinderFolder entities only after the binder
     * loads, then sent in a public view URL request.
     */
    class ShareFoldersCallback implements ApiCallback {

        final FolderRepoImpl repo;
        final List folders;
        final ApiCallback callback;

        ShareFoldersCallback(FolderRepoImpl repo,List folders, ApiCallback callback) {
            this.repo = repo;
            this.folders = folders;
            this.callback = callback;
        }

        public void onBinderLoaded(BinderObject binderObject) {
            Log.i(TAG, "shareFiles() and loadBinder() success!");
            repo.binderFileFolderInteractor.init(repo.binderInteractor.getBinder(), repo.changedCallback, null);
            // The middle argument is null, and the request's result goes to a ShareUrlCallback
            // built around this object.
            repo.binderFileFolderInteractor.requestPublicViewUrl(repo.unwrapFolders(folders), null, new ShareUrlCallback(this));
        }

        public void onError(int error, String errorString) {
            Log.e(TAG, "shareFolders() and loadBinder() failed with errorCode={}, message={}", error, errorString);
            int errCode = ErrorCodeUtils.convertToSDKErrorCode(error);
            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
            callback.onError(errCode, errMsg);
        }

        @Override
        public void onCompleted(Object binderObject) {
            onBinderLoaded((BinderObject)binderObject);
        }
    }
}
