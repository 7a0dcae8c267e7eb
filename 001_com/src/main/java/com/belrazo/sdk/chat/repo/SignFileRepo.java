/*
 * Besides BaseRepo's local list and change listener, fetchSignFiles answers the chat's sign files
 * through a callback, and getChat gives the one chat the repo belongs to.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The files sent for signature in one chat.
 */
public interface SignFileRepo extends BaseRepo<SignFile> {

    List<SignFile> getList();

    void fetchSignFiles(ApiCallback<List<SignFile>> callback);

    Chat getChat();
}
