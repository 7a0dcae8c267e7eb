/*
 * Stand-in for the maker's core SDK (interactor base); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public interface Interactor {

    /** Answers one request, on the main thread. */
    interface Callback<T> {
        void onCompleted(T response);

        void onError(int errorCode, String message);
    }
}
