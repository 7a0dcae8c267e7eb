/*
 * Declares what a pager presenter can ask its screen to do: report outcomes of share-link, to-do,
 * copy, web-note lock and download-URL requests, drive the signature and assign-fields steps,
 * navigate to pages, flows and file pickers, and refresh members, bots, bookmarks and comment
 * counts. Request outcomes come in success and failure pairs, and failures carry a numeric code
 * and a message.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface PagerView extends MvpView {

    /**
     * Page and file share links each have their own pair; success carries the URL, its password
     * and a message.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage pageInfo, String url, String pwd, String message);

    void onPagePublicViewUrlRequestFailed(int requestTag, String error);

    void onResourcePublicViewUrlRequestSuccess(BinderFile resourceInfo, String url, String pwd, String message);

    void onResourcePublicViewUrlRequestFailed(int requestTag, String error);

    void showRotatePageConfirm(BinderPage page);

    void refreshTitle();

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int result, String msg);

    void onBinderPageCopyRequestSuccess(UserBinder binder);

    void onBinderPageCopyRequestFailed(int result, String msg);

    void onBinderFileCopyRequestSuccess(UserBinder binder);

    void onBinderFileCopyRequestFailed(int result, String msg);

    void openWebEditor(BinderPage page, String url);

    void onLockWebEditorSuccess(BinderPage page, String message);

    void onLockWebEditorFailed(int type, String message);

    /**
     * Keyed by resource id, the same value PagerPresenter.requestDownloadUrl takes as its first
     * argument.
     */
    void onRequestDownloadUrlSuccess(String resourceId, String url);

    void onRequestDownloadUrlFailed(int type, String message);

    void sharePage(EntityBase item);


    /*********************************
     * Signature
     *******************************/
    /**
     * Shows signature option menu
     */
    void showSignOptionMenu();

    void startSignNow(SignatureFile file);

    void startAssignFields(SignatureFile file);

    void showGenericError();

    void showPagesForSign(List<EntityBase> newItems);

    void doneAssignFieldsConfirmed();

    /**
     * Gets current displayed page
     * if cannot get the current page, get opened page instead.
     * if cannot get opened page, return null.
     *
     * @return the current page
     */
    EntityBase getCurrentPage();

    EntityBase getOpenedPage();

    void updateSigner();

    /**
     * Close this view
     */
    void closeView();

    /**
     * The data relate call this interface to notify the button and gesture is enable or not.
     */
    void updateUIForSign(boolean enable);

    void navigateToViewSignFileAfterAssignField(SignatureFile file);

    void showFileWasDeletedError(SignatureFile file);

    void hideCommentsView();

    void jumpToPage(BinderPage item);

    void doneSign();

    void navigateToFlow(BinderFlow flow, Bundle args, boolean isNewFlow);

    void doneCreatePositionComments();

    void updateViewsAfterRoleChange();

    void reloadBinderMembers(List<BinderMember> binderMembers);

    void reloadBots(List<Bot> bots);

    /**
     * Together with showInvalidPassword, this is the screen side of
     * PagerPresenter.validatePassword, which takes the same BinderFile.
     */
    void showValidatingPassword(BinderFile item);

    void showInvalidPassword(BinderFile item);

    void showFile(List<BinderFile> item);

    void navigateToFileSelector(Bundle bundle);

    void showBinderMemberPrivileges();

    /**
     * Receives only the resulting flag; the presenter's checkBookmarkFlag and setBookmark take the
     * entity instead.
     */
    void setBookmarkActivated(boolean result);

    void setCommentCount(int count);

    /**
     * openPdf hands over a URL and a local path; validatePdfPwd carries the same kind of file and
     * path with a password to try.
     */
    void openPdf(BinderFile file, String url, String filePath);

    void validatePdfPwd(BinderFile file, String filePath, String password);
}
