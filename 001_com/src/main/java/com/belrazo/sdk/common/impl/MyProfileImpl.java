/*
 * Represents the signed-in user's own profile and lets it be changed. It inherits user data from
 * UserImpl through the given UserObject, and creates one MyProfileInteractor per instance. Both
 * the name update and the avatar update go through that interactor. Each result comes back to the
 * caller's ApiCallback, with raw error codes converted through ErrorCodeUtils.
 */
package com.belrazo.sdk.common.impl;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

public class MyProfileImpl extends UserImpl implements MyProfile {
    private static final String LOG_TAG = "MyProfileImpl";
    private final MyProfileInteractor profileInteractor;

    public MyProfileImpl(UserObject meObject) {
        super(meObject);
        // The interactor is created once here and reused for every update made through this
        // instance.
        this.profileInteractor = InteractorFactory.getInstance().makeMyProfileInteractor();
    }

    /**
     * Set my profile first name and last name
     *
     * @param firstName   first name of the user
     * @param lastName    last name of the user
     * @param apiCallback The callback method of this API
     */
    @Override
    public void updateMyProfile(String firstName, String lastName, final @NonNull ApiCallback<Void> apiCallback) {
        Log.i(LOG_TAG, "updateMyProfile() called with: firstName = {}, lastName = {}, apiCallback = {}", firstName, lastName, apiCallback);
        // Null names are replaced with empty strings before the request, so a null first or last
        // name is sent as empty rather than as null.
        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        // Only the two names are supplied; the third argument is left null.
        profileInteractor.updateUserInfo(firstName, lastName, null, new Interactor.Callback() {
            public void onProfileUpdated(Void aVoid) {
                Log.i(LOG_TAG, "updateMyProfile: success without avatar");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "updateMyProfile: onError() called with: errorCode = {}, message = {}", i, s);

                int sdkError = ErrorCodeUtils.convertToSDKErrorCode(i);
                String sdkMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkError);
                apiCallback.onError(sdkError, sdkMsg);
            }

            // The interactor reports through onCompleted, which forwards to onProfileUpdated and
            // completes the caller's callback with null.
            @Override
            public void onCompleted(Object o) {
                onProfileUpdated((Void) o);
            }
        });
    }

    /**
     * Set my profile avatar
     *
     * @param avatar      avatar of the user
     * @param apiCallback The callback method of this API
     */
    @Override
    public void updateMyAvatar(Bitmap avatar, final @NonNull ApiCallback<Void> apiCallback) {

        Log.i(LOG_TAG, "updateMyAvatar() called with: avatar = {}, apiCallback = {}", avatar, apiCallback);

        if (avatar != null) {
            // BitmapHelper turns the one bitmap into three strings at different scales. All three
            // are sent in a single profile picture update.
            String avatar1x = BitmapHelper.create1xAvatar(avatar);
            String avatar2x = BitmapHelper.create2xAvatar(avatar);
            String avatar4x = BitmapHelper.create4xAvatar(avatar);

            profileInteractor.updateUserProfilePicture(avatar1x, avatar2x, avatar4x, new Interactor.Callback() {
                public void onAvatarUpdated(Void aVoid) {
                    Log.i(LOG_TAG, "updateMyAvatar: success");
                    apiCallback.onCompleted(null);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(LOG_TAG, "updateMyAvatar: onError() called with: errorCode = {}, message = {}", i, s);

                    int sdkError = ErrorCodeUtils.convertToSDKErrorCode(i);
                    String sdkMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkError);
                    apiCallback.onError(sdkError, sdkMsg);
                }

                @Override
                public void onCompleted(Object o) {
                    onAvatarUpdated((Void) o);
                }
            });
        } else {
            // A null avatar makes no request. The callback gets SDK code 7 and its message, "Some
            // object related with the request is invalid", before this method returns.
            Log.e(LOG_TAG, "updateMyAvatar: avatar is null!");

            apiCallback.onError(7, ErrorCodeUtils.convertToSDKErrorMessage(7));
        }
    }
}
