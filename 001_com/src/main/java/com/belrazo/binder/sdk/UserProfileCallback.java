package com.belrazo.binder.sdk;

/**
 * Lets the host app show a user's profile itself.
 */
public interface UserProfileCallback {

    void openUserProfile(String uniqueId, String orgId);
}
