package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The files tab of a binder, as its presenter drives it: the listing of the open folder, its
 * changes, and the answers to copy, move, share and download requests.
 */
public interface FilesView extends MvpView {

    void navigateTo(BinderFolder folder);

    void beforeFolderOpened(BinderFolder folder);

    void setListItems(List<? extends BinderFolder> folders, List<? extends BinderFile> files,
                      boolean isPlaceholderEnabled, boolean isFileHeaderEnabled, long totalFiles);

    void notifyFolderItemsAdded(List<? extends BinderFolder> folders);

    void notifyFolderItemsUpdated(List<? extends BinderFolder> folders);

    void notifyFolderItemsDeleted(List<? extends BinderFolder> folders);

    void notifyFilesItemsAdded(List<? extends BinderFile> files);

    void notifyFilesItemsUpdated(List<? extends BinderFile> files);

    void notifyPagesItemsDeleted(List<? extends BinderPage> pages);

    void notifyFilesItemsDeleted(List<? extends BinderFile> files);

    void notifyFilesOrderUpdated();

    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);

    void onFileFolderRequestPublicViewUrlSuccess(Object target, String url, String api, String title);

    void onFileFolderRequestPublicViewUrlFailed(Object target, int errorCode, String errorMessage);

    void onFileCopySuccess(UserBinder binder);

    void onFileCopyFailed();

    void onFileMoveSuccess(UserBinder binder);

    void onFileMoveFailed();

    void onRequestDownloadUrlSuccess(String uriString, String fileName);

    void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

    void cancelButtonPressed();

    void addPageButtonClicked();

    void updateViewsAfterRoleChange();

    void showFooter(boolean visible);

    void showGenericError();

    void showFileWasDeletedError();

    void onSignatureFilesDeleted(List<SignatureFile> signatureFiles);

    /**
     * The binder's members, as mention candidates of the file comments.
     */
    void reloadBinderMembers(List members);

    /**
     * The binder's bots, appended to the mention candidates.
     */
    void reloadBots(List bots);
}
