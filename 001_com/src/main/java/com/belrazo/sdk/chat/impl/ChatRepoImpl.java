/*
 * Keeps a cached list of chats built from the user's binders. fetchChats replaces the cache with
 * the subscription's result, while the listener installed by setOnChangedListener appends,
 * replaces or removes cached chats as binder changes arrive and forwards the converted chats. Each
 * access to the cache holds the list's own monitor, and cleanup detaches the listener, cleans up
 * the interactor and empties the cache.
 */
package com.belrazo.sdk.chat.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Chats from the user's binders (meets left out). Fetching subscribes to the user's binders;
 * the listener then hears the chats the server creates, updates and deletes.
 */
public class ChatRepoImpl implements ChatRepo {

    private static final String TAG = "ChatRepoImpl";

    private final UserBindersInteractor bindersInteractor;
    /**
     * Guarded by synchronizing on the list itself; indexOf relies on its callers already holding
     * that lock.
     */
    private final List<Chat> chats = new ArrayList<>();

    public ChatRepoImpl() {
        bindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
    }

    /**
     * Wraps each conversation binder in a ChatImpl, keeping the order; meets are no chats.
     */
    static List<Chat> toChats(Collection<UserBinder> binders) {
        // Example: binders [chat A, meet M, null, chat B] give [A, B]; a null collection gives an
        // empty list.
        List<Chat> result = new ArrayList<>();
        if (binders != null) {
            for (UserBinder binder : binders) {
                if (binder != null && !binder.isMeet()) {
                    result.add(new ChatImpl(binder));
                }
            }
        }
        return result;
    }

    @Override
    public List<Chat> getList() {
        synchronized (chats) {
            // Returns a snapshot copy, so later cache changes don't reach the caller and the
            // caller cannot change the cache.
            return Collections.unmodifiableList(new ArrayList<>(chats));
        }
    }

    @Override
    public void fetchChats(@NonNull final ApiCallback<List<Chat>> callback) {
        Log.i(TAG, "fetchChats() called with callback = {}", callback);
        bindersInteractor.subscribe(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                List<Chat> result = toChats(binders);
                // The cache is replaced wholesale, not merged; the callback runs after the lock is
                // released.
                synchronized (chats) {
                    chats.clear();
                    chats.addAll(result);
                }
                Log.i(TAG, "fetchChats() success with size = {}", result.size());
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchChats() failed with errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                // The caller gets a message derived from the converted SDK code; the server
                // message is only logged.
                callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
            }
        });
    }

    @Override
    public void fetchChat(String chatId, @NonNull final ApiCallback<Chat> callback) {
        Log.i(TAG, "fetchChat() called with chatId = {}", chatId);
        bindersInteractor.queryBinder(chatId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (binder == null) {
                    // A missing binder is reported with the converted not-found code; this path
                    // leaves the cache untouched.
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(404);
                    callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
                } else {
                    callback.onCompleted(new ChatImpl(binder));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchChat() failed with errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Chat> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        if (listener == null) {
            // A null listener only removes the interactor callback; the cache keeps its contents.
            bindersInteractor.setOnUserBinderCallback(null);
            return;
        }
        bindersInteractor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> list) {
                List<Chat> created = toChats(list);
                synchronized (chats) {
                    // New chats are appended after the cached ones; meets and null binders were
                    // already dropped by toChats.
                    chats.addAll(created);
                }
                if (!created.isEmpty()) {
                    listener.onCreated(created);
                }
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> list) {
                List<Chat> updated = toChats(list);
                synchronized (chats) {
                    for (Chat chat : updated) {
                        int index = indexOf(chat.getId());
                        // Chats not yet cached are not added here, yet they are still passed to
                        // the listener.
                        if (index >= 0) {
                            chats.set(index, chat);
                        }
                    }
                }
                if (!updated.isEmpty()) {
                    listener.onUpdated(updated);
                }
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> list) {
                List<Chat> deleted = toChats(list);
                synchronized (chats) {
                    for (Chat chat : deleted) {
                        int index = indexOf(chat.getId());
                        if (index >= 0) {
                            // Only the first cached chat with that id is removed; the listener
                            // hears every converted chat, cached or not.
                            chats.remove(index);
                        }
                    }
                }
                // Empty results, such as a batch made only of meets, are never reported.
                if (!deleted.isEmpty()) {
                    listener.onDeleted(deleted);
                }
            }
        });
    }

    /**
     * Linear scan by id; a cached chat with a null id never matches, and -1 means absent.
     */
    private int indexOf(String chatId) {
        for (int i = 0; i < chats.size(); i++) {
            String id = chats.get(i).getId();
            if (id != null && id.equals(chatId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void cleanup() {
        // The listener is detached before the interactor is cleaned up, and the cache is emptied
        // last.
        setOnChangedListener(null);
        bindersInteractor.cleanup();
        synchronized (chats) {
            chats.clear();
        }
    }
}
