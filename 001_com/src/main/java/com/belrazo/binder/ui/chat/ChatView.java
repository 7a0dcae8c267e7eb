package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View side of the chat screen, driven by ChatPresenter.
 */
public interface ChatView extends MvpView {
    /**
     * append adds the items to the current list instead of replacing it.
     */
    void setListItems(boolean append, List<BinderFeed> items);

    void refreshSendChatUI(boolean isConnected);

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<BinderMember> members);

    /**
     * Called when requesting the file public view URL for share succeeded
     *
     * @param originalPageAssignable - The file to share
     * @param pagessignable          - The pages to share
     * @param email                  - The email address
     * @param url                    - The generated url
     * @param viewId                 - The generated view id
     */
    void onPageRequestPublicViewUrlSuccess(BinderFile originalPageAssignable, List<BinderPage> pagessignable, String email, String url,
                                           String viewId);

    /**
     * Called when requesting the file public view URL for share failed
     *
     * @param code - The error code
     * @param msg  - The error message
     */
    void onPageRequestPublicViewUrlFailed(int code, String msg);

    /**
     * Show the binder email address
     *
     * @param email - The binder email address
     */
    void showBinderEmail(String email);

    /**
     * These three take only the changed feeds, not the whole list as setListItems does.
     */
    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void startRecording(BinderFeed feed);

    /**
     * Called when request Resource public URL succeeded.
     */
    void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String email, String publicURL, String code);

    void onResourceRequestPublicViewUrlFailed(int code, String msg);

    /**
     * isInvalidEmailAddr reports the email address state along with the successful copy.
     */
    void onCopyFeedResourceSuccess(UserBinder binder, boolean isInvalidEmailAddr);

    void onCopyFeedResourceFailed();

    /**
     * Add Page from AddMenu clicked.
     */
    void addPageButtonClicked();

    /**
     * requestId is passed back with the URL so it can be matched to its request.
     */
    void onRequestDownloadUrlSuccess(String url, String requestId);

    void onRequestDownloadUrlFailed(int errCode, String message);

    void scrollToFeed(EntityBase feed);

    void updateTypingIndicator(BinderMember typingMember, long typingTimestamp);

    void navigateToMeet(String id);

    void addLoadingFootView();

    /**
     * Counterpart of addLoadingFootView.
     */
    void removeLoadingFootView();
    void updateListUI();

    void notifyListDataChanged();

    void showPendingInvites(int pendingCount);

    void showPendingDocuments(int pendingCount);
    void showPendingTransactions(int pendingCount);

    void navigateToTimeLine();

    void navigateToBotAutoLink(String message);

    /**
     * readStatus is the BinderInteractor read state given on entering the binder.
     */
    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);

    void showBinderMemberPrivileges();
}
