package com.belrazo.sdk.common.model;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Profile of the current signed-in user. Both updates report their outcome only through the
 * callback, which must not be null.
 */
public interface MyProfile extends User {

    /**
     * This method is used to update application's current user profile
     *
     * @param firstName new first name
     * @param lastName new last name
     * @param callback indicate the result of this api call
     */
    void updateMyProfile(String firstName, String lastName, @NonNull ApiCallback<Void> callback);

    /**
     * This method is used to update application's current user's avatar
     *
     * @param newAvatar new bitmap of avatar
     * @param callback indicate the result of this api call
     */
    void updateMyAvatar(Bitmap newAvatar, @NonNull ApiCallback<Void> callback);
}
