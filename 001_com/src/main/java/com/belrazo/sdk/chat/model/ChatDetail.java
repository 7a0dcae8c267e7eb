package com.belrazo.sdk.chat.model;

import androidx.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * Operations on a chat that go beyond its summary. Results come back asynchronously through each
 * ApiCallback and are not return values. Call cleanup when done with this object.
 */
public interface ChatDetail {


    /**
     * The description is delivered through the callback. updateChatDescription replaces it.
     */
    void getChatDescription(ApiCallback<String> callback);

    /**
     * The chat's email address is delivered through the callback, not returned.
     */
    void getChatEmailAddress(ApiCallback<String> callback);

    /**
     * Update chat description
     *
     * @param description the new description
     * @param callback    the callback to notify the success or failure of the operation
     */
    void updateChatDescription(String description,ApiCallback<Void> callback);


    /**
     * Rename a custom binder topic.
     *
     * @param newName
     * @param callback the callback to notify the success or failure of the operation
     */
    void updateChatTopic(String newName, ApiCallback<Void> callback);

    /**
     * update chat cover
     * @param filePath  file path
     * @param callback callback
     */
    void updateChatCover(String filePath, ApiCallback<Void> callback);

    /**
     * Decline sign action
     * @param file            chat file
     * @param declineComment  decline comment
     * @param callback       Callback
     */
    void declineSignFile(SignFile file, String declineComment, ApiCallback<Void> callback);

    /**
     * Change account access type of the user/member in the Chat
     *
     * @param user     a user object
     * @param type     the access type for the user. Can be {@code MemberAccessType.EDITOR} or {@code MemberAccessType.VIEWER}.
     * @param callback the callback to notify the success or failure of the operation
     */

    void updateUserAccessType(User user, Chat.MemberAccessType type, ApiCallback<Void> callback);

    /**
     * Invite the account users to the current Chat by email address
     *
     * @param emails   a list of user's email address
     * @param callback the callback to notify the success or failure of the operation.
     */
    void inviteMembers(String orgId, List<String> emails, ApiCallback<Void> callback);

    /**
     * Invite the users to the current Chat.
     * Note, caller needs to initialize users first
     *
     * @param users    a list of  {@link  User} object
     * @param callback the callback to notify the success or failure of the operation
     */

    void inviteMembers(List<User> users, @NonNull ApiCallback<Void> callback);

    /**
     * Remove the user account from a group.
     *
     * @param chatId   ID of the chat.
     * @param uniqueId Unique ID of the member that to be removed.
     * @param callback the callback to notify the success or failure of the operation.
     */
    void removeMember(String chatId, String uniqueId, ApiCallback<Void> callback);


    /**
     * Get the list of the active members in the chat.
     *
     * @param callback the callback to fetch the list of members.
     */
    void getMembers(final ApiCallback<List<ChatMember>> callback);


    /**
     * Set custom key-value tags.
     *
     * @param tags     the list of tags that will replace the existing tags.
     * @param callback the callback to notify the success or failure of the operation
     * @see Chat#getTags()
     */
    void setTags(Map<String, String> tags, @NonNull ApiCallback<Void> callback);


    /**
     * Copy a binder to a new one.
     *
     * @param binderName binder name
     * @param callback   the callback to fetch the object of the copied binder.
     */
    void duplicateChat(String binderName, ApiCallback<Chat> callback);

    /**
     * Releases what this detail object holds. Call it after the last operation, since requests
     * made afterwards are not covered by the interface.
     */
    void cleanup();
}
