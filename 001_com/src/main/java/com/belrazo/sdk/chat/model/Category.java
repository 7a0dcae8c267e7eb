package com.belrazo.sdk.chat.model;

/**
 * A category the user files chats under.
 */
public interface Category {

    String getName();

    /**
     * The default category every chat is in until moved.
     */
    boolean isDefault();
}
