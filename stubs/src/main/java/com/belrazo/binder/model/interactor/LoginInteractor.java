/*
 * Stand-in for the maker's core SDK (sign-in interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

public interface LoginInteractor extends Interactor {

    void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback);

    void loginWithOrgId(String orgId, String deviceId, String secureStream, String uniqueId, Interactor.Callback<Void> callback);
}
