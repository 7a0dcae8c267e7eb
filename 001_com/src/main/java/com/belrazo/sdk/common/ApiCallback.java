package com.belrazo.sdk.common;

/**
 * Answer of an asynchronous SDK call, delivered on the main thread: the result, or an SDK error
 * code (see ErrorCodeUtils) with a message.
 */
public interface ApiCallback<T> {

    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
