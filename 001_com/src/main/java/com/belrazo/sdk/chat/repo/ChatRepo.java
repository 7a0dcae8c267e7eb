package com.belrazo.sdk.chat.repo;

import androidx.annotation.NonNull;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The current user's chats.
 */
public interface ChatRepo extends BaseRepo<Chat> {

    /**
     * The chats known now, without asking the server; empty before the first fetch.
     */
    List<Chat> getList();

    void fetchChats(@NonNull ApiCallback<List<Chat>> callback);

    /**
     * Answers the chat with this id; an error when the user has no such chat.
     */
    void fetchChat(String chatId, @NonNull ApiCallback<Chat> callback);
}
