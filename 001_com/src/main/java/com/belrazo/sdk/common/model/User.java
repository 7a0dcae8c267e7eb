package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * A user as the SDK shows it to the host app.
 */
public interface User extends Parcelable {

    String getOrgId();

    String getUniqueId();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getTitle();

    boolean isOnline();

    boolean isMyself();

    /**
     * Answers the avatar's address.
     */
    void fetchAvatar(ApiCallback<String> callback);

    /**
     * Answers the chats this user shares with the current user.
     */
    void getSharedChats(@NonNull ApiCallback<List<Chat>> callback);
}
