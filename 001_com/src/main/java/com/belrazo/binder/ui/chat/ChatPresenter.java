package com.belrazo.binder.ui.chat;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;

import java.util.List;

/**
 * Presenter for the chat screen, bound to a UserBinder and driving a ChatView.
 */
public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {
    void sendTypeIndication();

    /**
     * Set to turn off sending notification when posting a comment
     *
     * @param off - true: turn off send notification
     */
    void setSendNotificationOff(boolean off);

    /**
     * Create To Do with message
     */
    void createBinderTodoWithMessage(String message, List<String> attachment_ids);

    /**
     * Create URL file
     *
     * @param url    - The URL
     * @param folder - The target folder
     * @param title  - The title of the new file
     */
    void createUrlFile(String url, BinderFolder folder, String title);

    /**
     * Create comment offline
     *
     * @param text      - The comment text
     * @param emailSubj - If sending email, this specifies the subject of the email notification
     * @param ts        - The timestamp of creating this comment
     * @param requestId - the unique ID of the request
     * @param ids       - The optional list of the uploaded file IDs
     */
    void createCommentOffline(String text, String emailSubj, long ts, String requestId,
                              List<String> ids, String richString);

    /**
     * Request File Public View URL For Share
     *
     * @param file  - The file to share
     * @param pages - The pages to share
     */
    void requestFilePublicViewUrlForShare(BinderFile file, List<BinderPage> pages);

    /**
     * Request Binder Email Address
     */
    void requestBinderEmailAddress();

    void updateDescription(String desc);

    /**
     * Favorite or Unfavorite BinderFeed
     *
     * @param feed   - The favorite feed
     * @param enable - True to favorite, false to unfavorite
     */
    void setFavorite(@NonNull BinderFeed feed, boolean enable);

    /**
     * Receive new todo created in Chat View
     *
     * @param title   - The title
     * @param content - The content
     * @param fileIDs - The list of the uploaded file IDs. The files will be attached to the to do
     */
    void createTodo(String title, String content, List<String> fileIDs);

    /**
     * 创建并发送语音消息
     *
     * @param path - 音频文件的路径
     */
    void createVoiceMessageFeed(String path);

    /**
     * 发送语音
     */
    void sendVoiceMessage(BinderFeed feed, String url, long duration, String termUrl);

    /**
     * Page-level counterpart of deleteFeed; it takes no undo flag.
     */
    void deletePageFeed(BinderFeed feed);

    /**
     * Delete Feed
     */
    void deleteFeed(@NonNull BinderFeed feed, boolean undo);

    void setForwardTodo(BinderTodo todo);

    /**
     * Fetch Public View Url for Share File.
     */
    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource);

    /**
     * Set Copied Feed
     */
    void setCopiedFeed(BinderFeed feed);

    /**
     * List form of setCopiedFeed, for files.
     */
    void setCopiedFiles(List<BinderFile> files);

    /**
     * List form of setCopiedFeed, for pages.
     */
    void setCopiedPages(List<BinderPage> pages);

    /**
     * Handle Add button click
     */
    boolean handleAddButtonClick();

    /**
     * Handle Share File
     */
    boolean handleShareResource(String url, String fileID, String fileType);

    /**
     * Failure path matching handleShareResource; code and msg carry the error.
     */
    boolean handleShareResourceFailed(int code, String msg);

    /**
     * Handle User profile clicked.
     */
    boolean handleUserProfile(BinderMember member);

    /**
     * Request Download URL for File.
     *
     * @param pageIds - pages to download
     * @param id      - fileid to download
     */
    void requestDownloadUrl(String id, List<BinderPage> pageIds, boolean zipped);

    /**
     * Request Download URL for Resource.
     */
    void requestDownloadUrl(String fileType, BinderResource resource);

    void clearUnreadMessages();

    /**
     * feed must not be null.
     */
    void cancelUploading(@NonNull BinderFeed feed);

    void joinMeet(UserBinder binder);

    void startScheduledMeet(UserBinder binder);

    boolean canWrite();

    void uploadOpenInFiles(UserBinder binder);

    void reloadMentionList();

    /**
     * Unlike createCommentOffline, emailSubj is a boolean here, and the plain comment text comes
     * last.
     */
    void updateCommentOffline(@NonNull BinderFeed feed, String richText, List<String> fileIDs,
                              boolean emailSubj, String comment);

    void setVoiceButtonHold(boolean hold);

    void createWebAppToken(BinderFeed feed);

    /**
     * All four values after the feed are Strings, so callers must keep plugin, btid, data type and
     * data value in this order.
     */
    void botPostBack(BinderFeed feed, String plugin, String btid, String btnDataType, String btnDataValue);

    void setFlowBookmark(BinderFlow flow, boolean isBookmark);

    void deleteFlowComment(BinderFeed feed);

    void deleteFlowAttachment(BinderFeed feed);

    void updateFlowComment(BinderFeed feed, String comment, List<String> uploadFiles);

    void updatePageComment(BinderFeed feed, String comment, List<String> uploadFiles);

    void deletePageComment(BinderFeed feed);

    void updateTodoComment(BinderFeed feed, String comment, List<String> uploadFiles);

    void deleteTodoComment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    /**
     * feed must not be null, as in deleteFeed.
     */
    void deletePureTodo(@NonNull BinderFeed feed);

    void initateVoiceCall(BinderMember member);

    /**
     * feed and binder must not be null; recordId is a long, not a String id.
     */
    void fetchMeetRecordUrlForShare(@NonNull BinderFeed feed, @NonNull UserBinder binder, long recordId);
    boolean isDelegateOrOwner();

    BinderMemberPrivileges getBinderMemberPrivileges();

    /**
     * Fetch counterpart of getBinderMemberPrivileges; ChatView has showBinderMemberPrivileges for
     * display.
     */
    void fetchBinderMemberPrivileges();

    /**
     * Permission queries that each return a yes or no answer for the bound binder.
     */
    boolean ownerHasDelegate();
    boolean hasShareOption();
    boolean hasAddFile();
    boolean hasCopyMoveToAnotherBinder();
    boolean hasTodo();
    /**
     * Unlike createTodo, this ties the new to-do to an existing feed and takes the resource as a
     * String.
     */
    void addToDoWithFeedResource(BinderFeed feedFromID, String feedResourceString, List<String> uploadIDs);

    /**
     * Download the current picture
     * @param pic_url picture url
     * @param title picture title
     * @param fileID file id
     * @param onDownloadListener listener
     */
    void download(String pic_url, String title, String fileID, HttpsDownloadUtil.OnDownloadListener onDownloadListener);
    /**
     * Counterpart of download, which takes its own listener for progress.
     */
    void cancelDownload();


    void setFront(boolean isFront);
    void deleteURLPreview(BinderComment comment);

    /**
     * Whether the user may annotate the feed's first page.
     */
    boolean canAnnotate(BinderFeed feed);

    /**
     * Whether the user owns the binder.
     */
    boolean isOwner();
}
