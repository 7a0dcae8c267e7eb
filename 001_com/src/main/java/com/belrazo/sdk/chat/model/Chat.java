package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * Summary of one chat feed. It is Parcelable so it can be passed between Android components.
 */
public interface Chat extends Parcelable {

    /**
     * Whether a user has only been invited to the chat or is a member of it.
     */
    enum MemberStatus {
        INVITED,
        MEMBER
    }

    /**
     * Access level of a chat member. ChatDetail.updateUserAccessType documents only EDITOR and
     * VIEWER as values it takes, so NONE and OWNER are not for that call.
     */
    enum MemberAccessType {
        NONE,
        OWNER,
        EDITOR,
        VIEWER
    }

    /**
     * The unique identifier of the chat feed.
     *
     * @return a {@link String} type value
     */
    String getId();

    boolean isIndividualChat();

    /**
     * get chatFeed title
     *
     * @return the name of the feed
     */
    String getTopic();

    /**
     * the timestamp of the last feed
     */
    long getLastFeedTimeStamp();

    /**
     * get chatFeed unread message count
     *
     * @return the count of the unread feed
     */
    int getUnreadFeedCount();

    /**
     * The short content message of the last feed.
     *
     * @return a {@link String} object
     */
    String getLastFeedContent();

    /**
     * The member who posted the last feed.
     *
     * @return a {@link User} object
     */
    User getLastFeedMember();

    /**
     * Category the chat is filed under. moveToCategory changes it asynchronously through its
     * callback.
     */
    Category getCategory();

    /**
     * Check if all notification on the chat feed are muted
     *
     * @return {@code true} if all notification on the chat feed are muted, otherwise {@code false}.
     */
    boolean isMute();

    /**
     * Check if it is a favorite chat feed.
     *
     * @return {@code true} if configure as favorite, otherwise {@code false}.
     */
    boolean isFavorite();

    /**
     * get chatFeed total Todos count
     *
     * @return the todo count of the feed
     */
    int getTotalTodosCount();

    /**
     * Check if the chat feed is accepted by the user
     *
     * @return {@code true} if the invitation is accepted, otherwise {@code false}.
     */
    boolean isAccepted();

    /**
     * get chatFeed all open todos count
     *
     * @return the number of the todos in feed
     */
    int getOpenTodosCount();

    /**
     * get all open todos count assign to me in this feed
     *
     * @return the number of the todo assign to the authenticate user in feed
     */
    int getAssignToMeTodosCount();

    /**
     * Get the cover of the chat feed.
     *
     * @param callback the callback to fetch the cover.
     */
    void fetchCover(@NonNull ApiCallback<String> callback);

    /**
     * get the returns how many sign files in this feed are required to sign and my turn to sign by the authenticate user
     *
     * @return the number of the non-completed sign files in the feed which my turn to sign
     */
    long getMyTurnSignFilesCount();

    /**
     * get how many sign files in this feed
     *
     * @return the number of the non-completed sign files in the feed
     */
    long getSignFilesCount();

    /**
     * get chatFeed created time
     *
     * @return the created time
     */
    long getCreatedTime();


    /**
     * The binder or group owner.
     *
     * @return a {@link User} type value
     */
    User getOwner();

    /**
     * Mark the chat feed as been read.
     *
     * @param callback the callback to notify the success or failure of the operation
     */
    void markAsRead(@NonNull ApiCallback<Void> callback);

    /**
     * Mark the chat feed as a favorite chat feed or restore it.
     *
     * @param favorite {@code true} if mark as favorite, otherwise {@code false}.
     * @param callback the callback to notify the success or failure of the operation
     */
    void markAsFavorite(boolean favorite, @NonNull ApiCallback<Void> callback);

    /**
     * Get the key-value tags on the chat.
     *
     * @return a {@link Map} object that contains all tags on the chat.
     */
    Map<String, String> getTags();


    /**
     * Operations beyond the summary fields, such as description, members, tags and access types,
     * live on ChatDetail. That object has its own cleanup, which the caller should run when
     * finished with it.
     */
    ChatDetail getChatDetail();


    /**
     * Disable/Enable notification of the chat feed.
     *
     * @param mute     {@code true} if mute the chat feed, otherwise {@code false}.
     * @param callback the callback to fetch the result.
     */
    void setMute(boolean mute, @NonNull ApiCallback<Void> callback);


    /**
     * Move chat to category
     *
     * @param category
     */

    void moveToCategory(Category category, ApiCallback<Void> callback);

}
