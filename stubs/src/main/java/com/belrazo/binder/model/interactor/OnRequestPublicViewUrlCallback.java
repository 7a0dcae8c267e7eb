/*
 * Stand-in for the maker's core SDK (public view link callback); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra);

    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
