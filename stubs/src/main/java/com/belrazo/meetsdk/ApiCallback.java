/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. Answers one engine request.
 */
package com.belrazo.meetsdk;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
