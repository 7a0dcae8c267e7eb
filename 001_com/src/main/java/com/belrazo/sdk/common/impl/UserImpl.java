package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The User implementation class
 *
 */
public class UserImpl implements User {

    private static final String TAG = "UserImpl";

    private final UserObject userObject;

    // User Information
    private final String uniqueId; // Unique user ID
    private final String orgId; // Organization unique ID
    private final String firstName; // User's first name
    private final String lastName; // User's last name
    private final String picture; // User's picture
    private final boolean myself; // Is it me?
    private final String email; // User's email
    private final String jobTitle; // User's title
    private final boolean online; // Is user online

    /**
     * userObject must be non-null. Every field is copied from it here, so later changes to the
     * object do not show in the getters.
     */
    public UserImpl(UserObject userObject) {
        this.userObject = userObject;
        uniqueId = userObject.getUniqueId();
        orgId = userObject.getOrgId();
        firstName = userObject.getFirstName();
        lastName = userObject.getLastName();
        picture = userObject.getPicture();
        myself = userObject.isMyself();
        email = userObject.getEmail();
        jobTitle = userObject.getJobTitle();
        online = userObject.isOnline();
    }

    /**
     * Get unique organization ID of the user.
     *
     * @return orgId
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * Get unique ID of the user.
     *
     * @return uniqueId
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Get first name of  the user.
     *
     * @return firstName
     */
    public String getFirstName() {
        // A null name reads as an empty string, and surrounding whitespace is trimmed. toString
        // shows the raw, untrimmed value.
        return firstName != null ? firstName.trim() : "";
    }

    /**
     * Get last name of the user.
     *
     * @return lastName
     */
    public String getLastName() {
        return lastName != null ? lastName.trim() : "";
    }

    /**
     * Get the E-mail of the user.
     *
     * @return E-mail
     */
    public String getEmail() {
        return email;
    }

    /**
     * Get the user's job title of the team
     *
     * @return jobTitle
     */
    public String getTitle() {
        return jobTitle;
    }

    /**
     * Indicate if the team member is online
     *
     * @return true if he/she is online, otherwise false if he/she is offline.
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * Check if this is me.
     *
     * @return true if this's me, otherwise false
     */
    public boolean isMyself() {
        return myself;
    }

    /**
     * Fetch the avatar resource of this user
     *
     * @param callback Callback function
     */
    public void fetchAvatar(final ApiCallback<String> callback) {
        // A non-empty picture is handed back at once, with no server call. Otherwise the avatar is
        // fetched using the object id and the id.
        if (!TextUtils.isEmpty(picture)) {
            Log.i(TAG, "fetchAvatar(), fetch avatar directly.");
            callback.onCompleted(picture);
        } else {
            Log.i(TAG, "fetchAvatar(), fetch avatar from server.");
            MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getId(), callback);
        }
    }

    @Override
    public void getSharedChats(@NonNull final ApiCallback<java.util.List<Chat>> callback) {
        Log.i(TAG, "getSharedChats() called with callback = {}", callback);

        // Each call creates its own interactor bound to this user. It is cleaned up on the
        // error path, and on the completion path before the chats are built.
        final MemberProfileInteractor profileInteractor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        profileInteractor.init(SdkFactory.getBinderSdk(), getUserObject());
        profileInteractor.fetchSharedBinders(new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getSharedChats() called failed with errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                profileInteractor.cleanup();
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object result) {
                addSharedChats((java.util.List) result);
            }

            private void addSharedChats(java.util.List list) {
                Log.i(TAG, "getSharedChats() done with result size = {}", list.size());
                profileInteractor.cleanup();
                List<Chat> sharedChats = new ArrayList<>();
                for (Object obj : list) {
                    UserBinder ub = (UserBinder) obj;
                    // Null entries and meets are dropped, so the returned list can be shorter than
                    // the size logged above.
                    if (ub != null && !ub.isMeet()) {
                        sharedChats.add(new ChatImpl(ub));
                    }
                }

                callback.onCompleted(sharedChats);
            }
        });
    }

    public UserObject getUserObject() {
        return userObject;
    }

    /**
     * Only the id and object id cross the parcel, read in the order writeToParcel writes them.
     * Names, email, picture and flags of the restored user come from a fresh UserObject.
     */
    public static final Parcelable.Creator<UserImpl> CREATOR = new Parcelable.Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            String id = in.readString();
            String objId = in.readString();

            UserObject userObject = new UserObject();
            userObject.setId(id);
            userObject.setObjectId(objId);

            return new UserImpl(userObject);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };

    /**
     * Equality rests only on userObject. Two wrappers of equal objects are equal even if their
     * copied fields differ, and hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserImpl user = (UserImpl) o;

        if (!userObject.equals(user.userObject)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return userObject.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("mUniqueID='").append(uniqueId).append('\'');
        sb.append(", mOrgID='").append(orgId).append('\'');
        sb.append(", mFirstName='").append(firstName).append('\'');
        sb.append(", mLastName='").append(lastName).append('\'');
        sb.append(", mEmail='").append(email).append('\'');
        sb.append(", mTitle='").append(jobTitle).append('\'');
        sb.append(", mLastName='").append(lastName).append('\'');
        sb.append(", mIsOnline='").append(online).append('\'');
        sb.append(", isMyself='").append(myself).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR: id first, then object id.
        dest.writeString(userObject.getId());
        dest.writeString(userObject.getObjectId());
    }
}
