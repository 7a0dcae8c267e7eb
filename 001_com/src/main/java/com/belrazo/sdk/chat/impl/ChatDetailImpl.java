/*
 * Exposes one chat's details and membership operations through a BinderInteractor owned by this
 * instance. Each public call first loads the chat's binder by id through
 * UserBinderUtils.loadBinder, and only on success reads from or writes to
 * binderInteractor.getBinder(). Reads finish in anonymous callbacks here. Writes hand off to
 * package-private load callbacks, which make the interactor call and then create a second callback
 * to report the result. Invites also fetch the user cap between the load and the invite. Failures
 * are mapped to SDK error codes before they reach the caller, and cleanup releases the interactor.
 */
package com.belrazo.sdk.chat.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ChatDetail implementation
 */
public class ChatDetailImpl implements ChatDetail {
    /**
     * Log tag shared by every helper callback in this package, so all chat-detail logging appears
     * under one tag.
     */
    static final String TAG = "ChatDetailImpl";
    private final Chat chat;
    /**
     * Made once per instance by the factory and kept package-private because the helper callbacks
     * reach it through chatDetail. Each operation fills it by loading the binder and then acts on
     * what getBinder() returns, so calls made before a load has succeeded would see whatever
     * binder was last loaded.
     */
    final BinderInteractor binderInteractor;
    /**
     * Taken from the ChatImpl at construction and not refreshed later. The invite cap callbacks
     * read it to decide whether the local member-cap check runs at all.
     */
    UserBinder userBinder;

    /**
     * The chat must be a ChatImpl, because the cast here throws ClassCastException for any other
     * Chat implementation.
     */
    public ChatDetailImpl(Chat chat) {
        this.chat = chat;
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        this.userBinder = ((ChatImpl) this.chat).getUserBinder();
    }

    @Override
    public void getChatDescription(final ApiCallback<String> callback) {
        Log.i(TAG, "getChatDescription() called with callback = {}", callback);
        // The description is read from the interactor's loaded binder rather than from the
        // BinderObject passed to onCompleted, so it depends on loadBinder having filled
        // binderInteractor first.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(TAG, "getChatDescription() loadBinder() success!");
                callback.onCompleted(binderInteractor.getBinder().getDescription());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                // The raw code is mapped to an SDK code, and the message is rebuilt from that SDK
                // code. The server's message therefore appears only in the log and never reaches
                // the caller.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        });
    }

    @Override
    public void getChatEmailAddress(final ApiCallback<String> callback) {
        Log.i(TAG, "getChatEmailAddress() called with callback = {}", callback);
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(TAG, "getChatEmailAddress() loadBinder() success!");
                // Same flow as the description read: the email address comes from the binder held
                // by the interactor after a successful load.
                callback.onCompleted(binderInteractor.getBinder().getEmailAddress());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getChatEmailAddress() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        });
    }

    @Override
    public void declineSignFile(SignFile file, String reason, final ApiCallback<Void> callback){
        // file.getName() is called while logging, so a null file throws NullPointerException here
        // before any load starts.
        Log.i(TAG, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}", file.getName(),reason, callback);
        // Declining waits for the load; DeclineSignFileLoadCallback then makes the decline call
        // and reports the result through DeclineSignFileCallback.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new DeclineSignFileLoadCallback(this, file, reason, callback));
    }

    @Override
    public void updateChatDescription(String description, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatDescription() called with new description = {}, callback = {}", description, callback);
        // The description update runs only after the load succeeds, through
        // UpdateDescriptionLoadCallback and then UpdateDescriptionCallback.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new UpdateDescriptionLoadCallback(this, description, callback));
    }

    @Override
    public void updateChatTopic(String topic, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatTopic() called with new topic = {}, callback = {}", topic, callback);
        // The topic change is carried out as renameBinder once the load succeeds.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new UpdateTopicLoadCallback(this, topic, callback));
    }

    @Override
    public void updateChatCover(String filePath, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatCover() called with new filePath = {}, callback = {}", filePath, callback);
        // The cover change is carried out as updateThumbnail with this file path once the load
        // succeeds.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new UpdateCoverLoadCallback(this, filePath, callback));
    }

    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds,
                              final ApiCallback<Void> callback) {
        Log.i(TAG, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}",
                orgId, uniqueIds, callback);
        // Validation of the invite (individual chat, empty id list) happens inside
        // inviteUsersWithOrgId, so it runs only after the binder has loaded successfully.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(TAG, "inviteMembers() load success.");
                inviteUsersWithOrgId(orgId, uniqueIds, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        });
    }

    @Override
    public void inviteMembers(final List<User> users, final @NonNull ApiCallback<Void> callback) {
        // A null list is logged as size 0 and is rejected later in inviteWithUsers.
        Log.i(TAG, "inviteMembers called with user size = {}, callback = {}", users == null ? 0 : users.size(), callback);
        // The load comes first; the user-cap fetch and the grouping of users by org follow in
        // inviteWithUsers and its callbacks.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(TAG, "inviteMembers() load success.");
                inviteWithUsers(users, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        });
    }

    @Override
    public void removeMember(final String uniqueId, final String orgId, final ApiCallback<Void> callback) {
        Log.i(TAG, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, callback);
        // RemoveMemberLoadCallback looks for the member in the loaded binder and reports code 7 if
        // no member matches both ids.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new RemoveMemberLoadCallback(this, uniqueId, orgId, callback));
    }

    @Override
    public void getMembers(final ApiCallback<List<ChatMember>> callback) {
        Log.i(TAG, "getMembers() called with: apiCallback = {}", callback);
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(TAG, "getMembers() load success.");
                // Each BinderMember is wrapped in a ChatMemberImpl in the binder's order. A binder
                // with no members completes with an empty list.
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                List<ChatMember> list = new ArrayList<>();
                for (BinderMember member : members) {
                    list.add(new ChatMemberImpl(member));
                }
                Log.i(TAG, "getMembers() with size = {}", list.size());
                callback.onCompleted(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        });
    }

    @Override
    public void setTags(final Map<String, String> tags, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, callback);
        // Keys are prefixed with "API_" in SetTagsLoadCallback before createUniqueTags is called.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new SetTagsLoadCallback(this, tags, callback));
    }

    @Override
    public void updateUserAccessType(@NonNull final User user, final Chat.MemberAccessType type, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, type, callback);
        // UpdateAccessTypeLoadCallback maps the type to a numeric role and changes the role of the
        // member whose org id and unique id both match.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new UpdateAccessTypeLoadCallback(this, user, callback, type));
    }

    @Override
    public void duplicateChat(String newName, @NonNull ApiCallback<Chat> callback) {
        Log.i(TAG, "duplicateChat() called with new new name = {}, callback = {}", newName, callback);
        // On success the caller receives a new ChatImpl that wraps the duplicated UserBinder, not
        // this chat.
        UserBinderUtils.loadBinder(binderInteractor, this.chat.getId(), new DuplicateChatLoadCallback(this, newName, callback));
    }

    /**
     * Finds the first member whose org id and unique id both equal the user's and reports its
     * role, checking owner first, then editor, then viewer. Example: a member that is both owner
     * and editor yields OWNER. If no member matches, or the matching member has none of the three
     * flags, the result stays NONE.
     */
    public void getAccessTypeForUser(@NonNull final User user, @NonNull final ApiCallback<Chat.MemberAccessType> callback) {
        Log.i(TAG, "getAccessTypeForUser() called with: user = {}, apiCallback = {}", user, callback);
        UserBinderUtils.loadBinder(this.binderInteractor, this.chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(TAG,"getAccessTypeForUser() load success.");
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
                for (BinderMember member : members) {
                    if (StringUtils.equals(member.getOrgId(), user.getOrgId()) && StringUtils.equals(member.getUniqueId(), user.getUniqueId())) {
                        if (member.isOwner()) {
                            accessType = Chat.MemberAccessType.OWNER;
                        } else if (member.isEditor()) {
                            accessType = Chat.MemberAccessType.EDITOR;
                        } else if (member.isViewer()) {
                            accessType = Chat.MemberAccessType.VIEWER;
                        }
                        // Stops at the first matching member, so any later duplicate entry for the
                        // same user is ignored.
                        break;
                    }
                }
                // The null check guards only the success path; onError calls callback without
                // checking it.
                if (callback != null) {
                    callback.onCompleted(accessType);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        });

    }

    @Override
    public void cleanup() {
        // Releases the interactor that every operation here and in the helper callbacks shares.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
    }

    /**
     * Fetches the user cap, then invites the given uniqueIds of one org.
     *
     * @param orgId      The orgId
     * @param uniqueIds  the list of uniqueIds within the same org
     * @param apiCallback The api callback
     */
    private void inviteUsersWithOrgId(final String orgId, final List uniqueIds,
                                       final ApiCallback apiCallback) {
        Log.i(TAG, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}",
                orgId, uniqueIds, apiCallback);
        // Individual chats are rejected with code 9 before the id list is checked, so an
        // individual chat with an empty list still gets 9.
        if (chat.isIndividualChat()) {
            Log.e(TAG, "inviteUsersWithOrgId: can't invite member for individual chat");
            apiCallback.onError(9,
                    ErrorCodeUtils.convertToSDKErrorMessage(9));
            return;
        }

        // A null or empty id list fails with code 7 and never triggers a user-cap fetch.
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            Log.e(TAG, "inviteUsersWithOrgId: no uniqueId specified.");
            apiCallback.onError(7,
                    ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        // InviteUsersCapCallback takes over once the cap is known; it may reject the invite
        // locally or send it.
        UserCapInteractorImpl.getInstance()
                .fetchUserCap(new InviteUsersCapCallback(this, orgId, uniqueIds, apiCallback));
    }

    /**
     * Fetches the user cap, then invites the given users grouped by org.
     *
     * @param apiCallback The api apiCallback
     */
    private void inviteWithUsers(final List<User> users, final ApiCallback apiCallback) {
        Log.i(TAG, "inviteWithUsers called with user size = {}, callback = {}", users == null ? 0 : users.size(), apiCallback);
        // A null or empty user list fails with code 7 before any cap fetch.
        if (users == null || users.size() == 0) {
            Log.e(TAG, "inviteWithUsers invite members can not be null or empty!");
            apiCallback.onError(7,
                    ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        ((ChatImpl) this.chat).getUserBinder();
        // InviteWithUsersCapCallback applies the member-cap check once the cap is fetched, then
        // groups the users by org id and sends the invite.
        UserCapInteractorImpl.getInstance().fetchUserCap(new InviteWithUsersCapCallback(this, users, apiCallback));
    }
}
