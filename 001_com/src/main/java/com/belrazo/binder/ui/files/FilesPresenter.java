package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;

import java.util.List;

public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {
    void createFolder(String name);

    void openFolder(BinderFolder folder);

    void addTodoItem(String subject, List<String> assignees, Interactor.Callback<BinderTodo> callback);

    /**
     * Attachments are typed as EntityBase rather than BinderFile, so the list is not limited to
     * files.
     */
    void addTodoAttachments(BinderTodo todo, List<EntityBase> binderFiles);

    void deleteFolder(BinderFolder folder);

    void deleteFiles(List<BinderFile> binderFiles);

    /**
     * switch back to parent folder.
     */
    void backToParentFolder();

    void renameFile(BinderFile binderFile, String name);

    void renameFolder(BinderFolder binderFolder, String name);

    void mergeFiles(List<BinderFile> binderFiles, String fileName);

    void shareFolder(BinderFolder binderFolder);

    void shareFile(BinderFile binderFile);

    void shareFiles(List<BinderFile> binderFiles);

    void sharePages(List<BinderPage> binderPages);

    void deletePages(List<BinderPage> binderPages);

    void rotateFile(BinderFile binderFile);

    void rotatePages(List<BinderPage> binderPages);

    void rotateFiles(List<BinderFile> binderFiles);

    void mergePages(List<BinderPage> binderPages, String fileName);

    void setCopiedFiles(List<BinderFile> binderFiles);

    void setCopiedPages(List<BinderPage> binderPages);

    void setMovedFiles(List<BinderFile> binderFiles);

    void setMovedPages(List<BinderPage> binderPages);

    /**
     * One overload takes a single resource; the other takes a list of pages plus the needFlat
     * flag, so multi-page requests go through the list form.
     */
    void requestDownloadUrl(String type, BinderResource resource);

    void requestDownloadUrl(String type, List<BinderPage> binderPages, boolean needFlat);

    boolean handleShareResource(String resourceId, String resourceType, String objectId);

    boolean handleShareResourceFailed(int errorCode, String errorMsg);

    boolean canWrite();

    void cancelUploadingFile(BinderFile binderFile);

    void reloadCurrentFolder();

    void declineSign(SignatureFile file, String reason);

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    boolean hasCopyMoveToAnotherBinder();

    boolean hasShareOption();

    boolean hasTodo();

    /**
     * Progress and outcome arrive through the listener, not a return value; cancelDownload takes
     * no argument, so it can only act on whatever download the implementation tracks.
     */
    void download(String resourceId,
                  String resourceType,
                  String filePath,
                  HttpsDownloadUtil.OnDownloadListener listener);

    void cancelDownload();

}
