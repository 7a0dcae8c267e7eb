package com.belrazo.binder.sdk;

/**
 * Told when sharing a chat's file, page or folder failed.
 */
public interface ShareResourceCallback {

    void shareResourceFailed(int errorCode, String errorMessage);
}
