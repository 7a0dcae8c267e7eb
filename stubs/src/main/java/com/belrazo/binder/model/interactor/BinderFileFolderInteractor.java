/*
 * Stand-in for the maker's core SDK (binder files and folders interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderFileFolderInteractor extends Interactor {

    interface OnBinderFileFolderCallback {
        void onBinderFoldersCreated(List<BinderFolder> list);

        void onBinderFoldersUpdated(List<BinderFolder> list);

        void onBinderFoldersDeleted(List<BinderFolder> list);

        void onBinderFilesCreated(List<BinderFile> list);

        void onBinderFilesUpdated(List<BinderFile> list);

        void onBinderFilesDeleted(List<BinderFile> list);

        void onBinderPagesCreated(List<BinderPage> list);

        void onBinderPagesUpdated(List<BinderPage> list);

        void onBinderPagesDeleted(List<BinderPage> list);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPageOrderUpdated();
    }

    interface OnBinderFilePageCallback {
        void onBinderFilesCreated(List<BinderFile> list);

        void onBinderFilesUpdated(List<BinderFile> list);

        void onBinderFilesDeleted(List<BinderFile> list);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPagesCreated(List<BinderPage> list);

        void onBinderPagesUpdated(List<BinderPage> list);

        void onBinderPagesDeleted(List<BinderPage> list);

        void onBinderPageOrderUpdated();
    }

    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> list);

        void onSignatureFilesUpdated(List<SignatureFile> list);

        void onSignatureFilesDeleted(List<SignatureFile> list);
    }

    void init(BinderObject binderObject, OnBinderFileFolderCallback callback, Object pageOrSignatureCallback);

    void cleanup();

    void subscribeSubFolders(BinderFolder folder, Interactor.Callback callback);

    void subscribeSubFiles(BinderFolder folder, Interactor.Callback callback);

    void subscribeSignatureFiles(Interactor.Callback callback);

    void createFolder(String name, BinderFolder parent, Interactor.Callback callback);

    void renameFolder(BinderFolder folder, String name, Interactor.Callback callback);

    void deleteFolder(BinderFolder folder, boolean withFiles, Interactor.Callback callback);

    void renameFile(BinderFile file, String name, Interactor.Callback callback);

    void deleteFiles(List files, Interactor.Callback callback);

    void deletePages(List pages, Interactor.Callback callback);

    void cancelUploadingFile(BinderFile file, Interactor.Callback callback);

    void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder folder, Interactor.Callback<List<BinderFile>> callback);

    void copyFiles(List files, UserBinder target, BinderFolder folder, boolean suppressFeed, boolean keepCreator, Interactor.Callback callback);

    void copyFiles(List files, UserBinder target, BinderFolder folder, boolean suppressFeed, Interactor.Callback callback);

    void copyPages(List pages, UserBinder target, BinderFolder folder, boolean suppressFeed, boolean keepCreator, Interactor.Callback callback);

    void moveFiles(List files, BinderFolder folder, UserBinder target, Interactor.Callback callback);

    void movePages(List pages, BinderFolder folder, UserBinder target, boolean suppressFeed, boolean keepCreator, String name, Interactor.Callback callback);

    void mergeFiles(List files, String name, Interactor.Callback callback);

    void mergePages(List pages, String name, Interactor.Callback callback);

    void rotateFile(BinderFile file, long degrees);

    void rotatePages(List pages, long degrees);

    void requestPublicViewUrl(EntityBase entity, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(List files, List pages, OnRequestPublicViewUrlCallback callback);

    void emailPublicViewUrl(List folders, List files, List pages, List emails, Object message, Interactor.Callback callback);
}
