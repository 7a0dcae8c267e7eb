package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;

/**
 * A file inside a chat, with its folder and chat. It is Parcelable so it can be passed between
 * Android components.
 */
public interface File extends Parcelable {
    /**
     * Get the file name
     * @return a {@link String} type value
     */
    String getName();

    /**
     * Get the last updated time
     * @return a {@link long} type value
     */
    long getUpdatedTime();

    /**
     * Get the created time
     * @return a {@link long} type value
     */
    long getCreatedTime();

    /**
     * Get the parent folder
     * @return a {@link Folder} type value
     */
    Folder getParentFolder();

    /**
     * Get the chat of the file exist
     * @return a {@link Chat} type value
     */
    Chat getChat();

    /**
     * The thumbnail arrives asynchronously as a String through the callback.
     */
    void fetchThumbnail(@NonNull final ApiCallback<String> callback);
}
