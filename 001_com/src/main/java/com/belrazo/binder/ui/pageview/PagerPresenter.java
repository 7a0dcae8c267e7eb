/*
 * Declares the operations a pager screen asks of its presenter for the pages and files of a
 * binder: sharing, rotating, renaming, deleting, to-dos, web notes, downloads, bookmarks, position
 * comments and the signature and assign-fields flow. Through MvpPresenter it is typed to a
 * PagerView and a BinderObject. PagerView declares matching success and failure callbacks for
 * public view URLs, to-dos, web note locks and download URLs. Steps that take an
 * Interactor.Callback<Void> report their end through its onCompleted or onError.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;

import java.util.List;

public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {

    void sharePage(BinderPage page);

    void shareFile(BinderFile file);

    /**
     * PagerView.showRotatePageConfirm takes the same page type, so a confirmation step can sit
     * between this call and rotatePageConfirmed.
     */
    void rotatePage(BinderPage page);

    void rotatePageConfirmed(BinderPage page);

    void renamePage(BinderPage page, String newName);

    void renameFile(BinderFile file, String newName);

    void deleteFile(BinderFile file);

    /**
     * Creates ToDo for file
     *
     * @param text      todo text
     * @param toList    assign to user list
     * @param binderResource the File you want attach to the todo.
     */
    void createTodo(String text, List<String> toList, BinderFile binderResource);

    /**
     * Creates ToDo for page
     *
     * @param text      todo text
     * @param toList    assign to user list
     * @param binderResource the File Page you want attach to the todo.
     */
    void createTodo(String text, List<String> toList, BinderPage binderResource);

    /******************************
     * ANNOTATION
     ******************************/

    void setLocalMode(boolean valid);

    /******************************
     * web editor
     ******************************/

    void editWebNote(BinderPage page);

    /**
     * 锁定或者解锁
     *
     * @param binderPage 笔记
     * @param password   锁定笔记需要解锁密码，解锁笔记需要为空字符串
     * @param isLock     是否是锁定
     */
    void lockWebEditor(BinderPage binderPage, String password, boolean isLock);

    void updateWebNote(BinderPage page, String content);

    /**
     * Both share-resource handlers return a boolean; the failure handler receives a numeric reason
     * together with an error text.
     */
    boolean handleShareResource(String url, String password, String expireTime);

    boolean handleShareResourceFailed(int reason, String error);

    /**
     * Two overloads: one for a single resource, one for a list of pages with the isPages flag
     * alongside. PagerView.onRequestDownloadUrlSuccess answers with a resource id and a URL.
     */
    void requestDownloadUrl(String resourceID, BinderResource binderResource);

    void requestDownloadUrl(String resourceID, List<BinderPage> binderPages, boolean isPages);

    /******************************
     * Signature
     ******************************/
    String getMySignature();

    String getMyInitials();

    boolean isSignSupported(EntityBase entity);

    boolean hasAnnotationOnFile(EntityBase file);

    void startSignWithAnnotation(EntityBase file, boolean recreate);

    void createSignFile(EntityBase file, boolean alsoInitial, UserObject from);

    /**
     * Deletes sign file
     */
    void deleteSignFile();

    void onSignConfirm(BinderFile file);

    /******************************
     * assign sign fields
     ******************************/
    List<BinderSignee> getAssigneeList();

    void doneAssignField();

    void reloadPages(SignatureFile file);

    void reorderSignees(List<BinderSignee> orderedSigneeList);

    void downloadMySignature();

    void downloadMyInitials();

    /**
     * The callback's onCompleted or onError marks the end. StartSignNowCallback is one such
     * callback: on success it shows the file and starts sign mode.
     */
    void initSign(SignatureFile file, Interactor.Callback<Void> callback);

    /**
     * Previous and next are found relative to currentId, the id of a signature element, rather
     * than to a page.
     */
    BinderSignatureElement getPrevSignElement(String currentId);

    BinderSignatureElement getNextSignElement(String currentId);

    BinderPage getPageByElement(BinderSignatureElement element);

    SignatureFile getCurrentSignFile();

    void resetSignedElements();

    boolean isAllElementSigned(String assignee);

    void declineSign(SignatureFile file, String reason);

    void preNavigateToFlow(EntityBase entity, Bundle extras, boolean newFlow);

    /**
     * Positions here are whole numbers, while updatePositionComment takes horizontal and vertical
     * percentages as floats.
     */
    void createPositionComments(BinderPage page, int x, int y, String comments, String assignee, long dueDate, List<String> reminders);

    void reloadMentionList();

    boolean canWrite();

    void checkLockedFile(BinderFile file);

    void selectClipFile();

    boolean isClipSupported(BinderPage page);

    BinderMemberPrivileges getBinderMemberPrivileges();

    void validatePassword(BinderFile item, String password);

    void checkBookmarkFlag(EntityBase item);

    void setBookmark(EntityBase item, boolean bookmark);

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    void updatePositionComment(BinderPage page, BinderPositionComment comments, float horizontalPercent, float verticalPercent);

    void preShowCommentCount(EntityBase entity);

    boolean hasAddFile();

    boolean hasCopyMoveToAnotherBinder();

    boolean hasShareOption();

    boolean hasTodo();

    /**
     * The listener type comes from HttpsDownloadUtil; cancelDownload takes no id and so names no
     * particular download.
     */
    void download(String fileUrl, String directoryPath, String fileName, HttpsDownloadUtil.OnDownloadListener listener);
    void cancelDownload();
}
