package com.belrazo.binder.sdk;

/**
 * Told when the user goes past a limit of the account (chat history, members, meet time, file size, storage).
 */
public interface UserActionExceededCallback {

    void onChatHistoryExceeded(long historyMax);

    void onNumberOfChatMemberExceeded();

    void onNumberOfMeetMemberExceeded(long max);

    void onMeetWillExpired(String meetId, long remainingMillis, long maxDurationMillis);

    void onMeetExpired(String meetId, long maxDurationMillis);

    void onSizeOfFileExceeded(String fileName, long maxSize);

    void onStorageExceeded();
}
