/*
 * Wraps a UserBinder as the SDK's Chat model. The constructor copies most values from the binder
 * once, so most getters return that snapshot, while isAccepted and getUserBinder read the live
 * binder. The action methods either call the binder directly or go through interactors from
 * InteractorFactory. Each of them turns a failure code into an SDK code and message with
 * ErrorCodeUtils before calling the ApiCallback. Equality and hashing use the wrapped binder, and
 * parceling keeps only the binder's id and object id, which CREATOR uses to rebuild a bare binder
 * and run the constructor again.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatImpl implements Chat {
    /**
     * The tag comes from the Chat interface, not from this class, so log lines here appear under
     * the interface's simple name.
     */
    private static final String TAG = Chat.class.getSimpleName();

    private final UserBinder userBinder;
    private final String binderId;
    private final String topic;
    private final boolean individualChat;
    private final User owner;
    private final User lastFeedMember;
    private final List latestUpdatedMembers;
    private final long createdTime;
    private final long lastFeedTimeStamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final Category category;
    private final boolean favorite;
    private final boolean mute;
    private final boolean owned;
    private final boolean accepted;
    private final boolean external;
    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;
    private final long myTurnSignFilesCount;
    private final long signFilesCount;

    /**
     * Returns the live binder that every action method here works on, so changes made through it
     * are not reflected in the snapshot fields of this instance.
     */
    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public ChatDetail getChatDetail() {
        // A new ChatDetailImpl is built on every call and given this chat.
        return new ChatDetailImpl(this);
    }

    @Override
    public String getId() {
        return binderId;
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public com.belrazo.sdk.chat.model.Category getCategory() {
        return category;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        // Reads the status from the binder at call time instead of the accepted field set in the
        // constructor, so later status changes on the same binder object show up here; status 0
        // counts as accepted.
        return userBinder.getStatus() == 0;
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public void fetchCover(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(TAG, "fetchCover() called with: apiCallback = {}", apiCallback);
        // One listener serves both cover sources below: the result string goes straight to the
        // callback, error codes are mapped to SDK codes, and progress updates are ignored.
        final EntityBase.OnDownloadListener listener = new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String id, String result) {
                Log.i(TAG, "fetchCover() completed with result = {}", result);
                apiCallback.onCompleted(result);
            }

            @Override
            public void onError(String id, int errorCode, String messae) {
                Log.e(TAG, "fetchCover() failed with errorCode = {}, error message = {}", errorCode, messae);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onProgressUpdate(String id, long offset, long total) {

            }
        };
        // A conversation with exactly two members uses the other person's picture as its cover;
        // the download starts for the first member not flagged as myself and the loop stops there.
        if (getUserBinder().isConversation() && getUserBinder().getMemberCount() == 2) {
            Log.i(TAG, "fetchCover() for 1-1 chat with 2 members");
            List<BinderMember> members = getUserBinder().getInnerBinder().getMembers();
            // Use the other member's picture as the cover
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    member.downloadPicture4x(listener);
                    break;
                }
            }
        } else {
            // Group chats, and conversations whose member count is anything other than 2 (for
            // example 1), fall back to the binder's own thumbnail.
            Log.i(TAG, "fetchCover() for 1-1 chat with 1 members or for chat");
            getUserBinder().downloadThumbnailPath(listener);
        }
    }

    @Override
    public void markAsRead(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsRead() called with: apiCallback = {}", apiCallback);
        // The interactor result is a Void, so success is passed on as null.
        getUserBinder().markAsRead(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "markAsRead: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void markAsFavorite(final boolean isFavorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", isFavorite, apiCallback);
        // Only the server state is changed here; the favorite field of this instance keeps the
        // value captured at construction, so isFavorite does not flip after success.
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(getUserBinder(), isFavorite, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "markAsFavorite() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "markAsFavorite: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public Map<String, String> getTags() {
        Log.i(TAG, "getTags() called.");
        Map<String, String> tagMap = new HashMap<>();
        // getTags is cast through a raw List so its elements can be read as BinderTag; that cast
        // is unchecked and would only fail later, when an element is used.
        for (BinderTag tag : (List<BinderTag>) (List) userBinder.getTags()) {
            try {
                String name = tag.getName();
                // Strip the "API_" prefix from tag names
                if (name != null && name.startsWith("API_")) {
                    // Since startsWith already holds, indexOf returns 0 and this is substring(4);
                    // for example "API_priority" becomes "priority", while "MY_API_x" does not
                    // start with the prefix and is kept whole.
                    name = name.substring(name.indexOf("API_") + "API_".length());
                }
                String value = tag.getValue();
                // Tags with a null name or value are left out. If two tags end up with the same
                // key after stripping, such as "API_a" and "a", the one visited later replaces the
                // earlier.
                if (name != null && value != null) {
                    tagMap.put(name, value);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
        return tagMap;
    }

    /**
     * Does the same server call as markAsFavorite, using the field instead of getUserBinder(),
     * which is the same object; as there, the cached favorite flag is not updated.
     */
    public void setFavorite(boolean favorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setFavorite() called with favorite = {}, callback = {}.", favorite, apiCallback);
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(userBinder, favorite, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "setFavorite() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setFavorite() success: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }


    @Override
    public void setMute(boolean mute, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setMute() called with mute = {}, callback = {}.", mute, apiCallback);
        // On success only the server mute state changes; isMute still returns the value captured
        // in the constructor.
        InteractorFactory.getInstance().makeUserBindersInteractor().mute(userBinder, mute, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "setMute() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setMute() success: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> apiCallback) {
        // A null category throws a NullPointerException here, before any request is made.
        Log.i(TAG, "moveChatTo() called with chat = {}, category = {},  callback = {}", getTopic(), category.getName(), apiCallback);
        // The category must be a CategoryImpl, since its UserCategory is unwrapped for the
        // interactor; any other Chat Category implementation causes a ClassCastException.
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().assignToCategory(
                getUserBinder(), userCategory, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "moveToCategory() success.");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "moveToCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                }
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatImpl chat = (ChatImpl) o;

        // Two wrappers count as equal when their binders are equal, even if they copied their
        // snapshot fields at different times and hold different counts or flags.
        return userBinder.equals(chat.userBinder);

    }

    @Override
    public int hashCode() {
        // Based on the binder's hash, to stay in line with equals.
        return userBinder.hashCode();
    }

    @Override
    public String toString() {
        return "";
    }

    public ChatImpl(@NonNull UserBinder userBinder) {
        this.userBinder = userBinder;
        this.binderId = userBinder.getBinderId();
        this.individualChat = userBinder.isConversation();
        this.topic = BinderUtil.getDisplayTitle(userBinder);
        this.owned = userBinder.isOwner();
        // When no feed time is recorded (zero or negative), the creation time is used so the chat
        // still has a sort time; for example, a last feed time of 0 and a created time of 5000
        // give 5000, and a last feed time of 7000 gives 7000.
        this.lastFeedTimeStamp = userBinder.getLastFeedTimestamp() <= 0 ? userBinder.getCreatedTime() : userBinder.getLastFeedTimestamp();
        this.unreadFeedCount = userBinder.getUnreadFeedCount();
        // Display title, last feed text, last feed member, recent members and category are derived
        // by helper classes from the binder rather than read from a single getter.
        this.lastFeedContent = BinderFeedUtil.getLastFeedContent(userBinder);
        this.lastFeedMember = DataMapper.getLastFeedMember(userBinder);
        this.latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(userBinder);
        this.category = DataMapper.getCategory(userBinder);
        this.totalTodosCount = userBinder.getTotalTodoCount();
        this.openTodosCount = userBinder.getOpenedTodoCount();
        this.assignToMeTodosCount = userBinder.getAssignedToMeTodoCount();
        this.favorite = userBinder.isFavorite();
        this.mute = userBinder.isNotificationOff();
        this.external = userBinder.isExternal();
        this.accepted = userBinder.getStatus() == 0;
        // The owner is wrapped in a new UserImpl for each ChatImpl.
        this.owner = new UserImpl(userBinder.getOwner());
        this.createdTime = userBinder.getCreatedTime();
        this.signFilesCount = userBinder.getTotalSignaturesCount();
        this.myTurnSignFilesCount = userBinder.getWaitingSignaturesCount();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two identifiers are written, and the order matters: createFromParcel reads id
        // first and then object id.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    /**
     * Typed as a Creator of Chat, so unparceling gives the interface type, backed by a ChatImpl.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();
            // The rebuilt binder has only id and object id set, and the constructor computes every
            // snapshot field from that bare binder, not from the values the sending instance held.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(objectId);
            return new ChatImpl(userBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            // Only the array is allocated; every slot starts as null.
            return new Chat[size];
        }
    };
}
