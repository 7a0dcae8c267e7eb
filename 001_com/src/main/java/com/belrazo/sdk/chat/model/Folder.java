package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * A folder of files inside a chat.
 */
public interface Folder extends Parcelable {

    String getName();

    long getUpdatedTime();

    long getCreatedTime();

    /**
     * The folder this one is in; null at the chat's top level.
     */
    Folder getParentFolder();

    Chat getChat();
}
