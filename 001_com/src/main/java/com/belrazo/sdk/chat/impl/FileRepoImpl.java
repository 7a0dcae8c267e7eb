/*
 * Gives a chat's files a callback-based API for fetching, renaming, deleting and sharing. Each
 * operation first reloads the chat's user binder through binderInteractor. A per-operation
 * callback object then binds fileFolderInteractor to that binder and runs the operation, and a
 * second callback reports back to the caller. The interactors and changedCallback are
 * package-visible so those callback classes can reach them. setOnChangedListener installs the
 * change callback that later bindings carry along, and cleanup releases both interactors, after
 * which the repo is not to be used.
 */
package com.belrazo.sdk.chat.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FileRepoImpl implements FileRepo {
    static final String LOG_TAG = "FileRepoImpl";
    /**
     * Loads the user binder for every operation; its getBinder() is what the callbacks bind the
     * file-folder interactor to.
     */
    BinderInteractor binderInteractor;
    private final Chat chat;
    /**
     * Shared by all four operations and the change listener, and each operation re-inits it before
     * use. The change callback stays null until setOnChangedListener runs, so operations started
     * before that bind it with null.
     */
    BinderFileFolderInteractor fileFolderInteractor;
    /** The listener's callback, kept when fetch, rename, delete and share bind the interactor. */
    BinderFileFolderInteractor.OnBinderFileFolderCallback changedCallback;

    /**
     * Both interactors come from the shared InteractorFactory; nothing is loaded until an
     * operation or setOnChangedListener is called.
     */
    public FileRepoImpl(Chat chat) {
        this.chat = chat;
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        this.fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    /**
     * Turns BinderFile entries into FileImpl wrappers in the same order; null gives an empty list,
     * so callers always get a list back.
     */
    final List wrapFiles(List files) {
        List result = new ArrayList();
        if (files != null) {
            for (BinderFile file : (List<BinderFile>) files) {
                result.add(new FileImpl(file));
            }
        }
        return result;
    }

    /**
     * Reverse of wrapFiles: every element must be a FileImpl or the cast throws
     * ClassCastException, and null again gives an empty list.
     */
    final List unwrapFiles(List files) {
        List result = new ArrayList();
        if (files != null) {
            for (File file : (List<File>) files) {
                result.add(((FileImpl) file).getBinderFile());
            }
        }
        return result;
    }

    @Override
    public void fetchFiles(Folder folder, @NonNull ApiCallback<List<File>> callback) {
        Log.i(LOG_TAG, "fetchFiles() called with Folder = {}, callback = {}", folder.getName(), callback);
        // The chat must be a ChatImpl; its user binder id selects which binder to load before the
        // folder is fetched.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) this.chat).getUserBinder().getBinderId(), new FetchFilesCallback(this, folder, callback));
    }

    @Override
    public void renameFile(File file, String newName, @NonNull ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "renameFile() called with file = {}, newName = {}, callback = {}", file.getName(), newName, callback);
        // Rename, delete and share follow the same load-then-run pattern; only the callback class
        // differs.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) this.chat).getUserBinder().getBinderId(), new RenameFileCallback(this, newName, file, callback));
    }

    @Override
    public void deleteFiles(List<File> files, @NonNull ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "deleteFiles() called with file.size = {}, callback = {}", files.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) this.chat).getUserBinder().getBinderId(), new DeleteFilesCallback(this, files, callback));
    }

    @Override
    public void shareFiles(List<File> files, @NonNull ApiCallback<ShareData> callback) {
        Log.i(LOG_TAG, "shareFiles() called with files size = {}, newName = {}, callback = {}", files.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) this.chat).getUserBinder().getBinderId(), new ShareFilesCallback(this, files, callback));
    }

    @Override
    public void setOnChangedListener(@NonNull final BaseRepo.OnRepoChangedListener<File> listener) {
        // Only file events reach the listener; folder, page and order events are dropped. The
        // fetch, rename, delete and share callbacks also call init on this same interactor,
        // passing this callback on.
        this.fileFolderInteractor.init(((ChatImpl) this.chat).getUserBinder().getInnerBinder(), changedCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
            public void onBinderFoldersCreated(List folders) {
            }

            public void onBinderFoldersUpdated(List folders) {
            }

            public void onBinderFoldersDeleted(List folders) {
            }

            // Each file event wraps the changed BinderFiles before forwarding, so the listener
            // only ever sees FileImpl objects.
            public void onBinderFilesCreated(List files) {
                Log.i(FileRepoImpl.LOG_TAG, "onBinderFilesCreated() with size = {}", files.size());
                listener.onCreated(FileRepoImpl.this.wrapFiles(files));
            }

            public void onBinderFilesUpdated(List files) {
                Log.i(FileRepoImpl.LOG_TAG, "onBinderFilesUpdated() with size = {}", files.size());
                listener.onUpdated(FileRepoImpl.this.wrapFiles(files));
            }

            public void onBinderFilesDeleted(List files) {
                Log.i(FileRepoImpl.LOG_TAG, "onBinderFilesDeleted() with size = {}", files.size());
                listener.onDeleted(FileRepoImpl.this.wrapFiles(files));
            }

            public void onBinderFileOrderUpdated(BinderFolder folder) {
            }

            public void onBinderPagesCreated(List pages) {
            }

            public void onBinderPagesUpdated(List pages) {
            }

            public void onBinderPagesDeleted(List pages) {
            }

            public void onBinderPageOrderUpdated() {
            }
        }, null);
    }

    @Override
    public List<File> getList() {
        // There is no cached list; callers must use fetchFiles and take the result from its
        // callback.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up and then nulled, so a second cleanup call does nothing.
        if (this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }
        if (this.fileFolderInteractor != null) {
            this.fileFolderInteractor.cleanup();
            this.fileFolderInteractor = null;
        }
    }
}
