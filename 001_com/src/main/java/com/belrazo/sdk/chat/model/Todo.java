package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

/**
 * A to-do of a chat.
 */
public interface Todo extends Parcelable {

    User getCreator();

    /**
     * Null when nobody is assigned.
     */
    User getAssignee();

    String getTitle();

    /**
     * Due time in milliseconds; 0 when none is set.
     */
    long getDueTime();

    long getCreatedTime();

    Chat getChat();

    boolean isFlagged();

    boolean isCompleted();
}
