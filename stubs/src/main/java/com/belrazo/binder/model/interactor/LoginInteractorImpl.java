/*
 * Stand-in for the maker's core SDK (sign-in interactor); not the real SDK. A plain sign-in
 * stand-in: the stand-in server takes the token or unique id as the user's name for the
 * session; an empty one is refused as invalid account info, as the SDK does.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.isdk.MxBinderSdk;

public class LoginInteractorImpl extends StandInInteractor implements LoginInteractor {

    @Override
    public void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback) {
        if (accessToken == null || accessToken.trim().isEmpty()) {
            server.fail(callback, StandInServer.ERR_UNAUTHORIZED, "Invalid account info");
            return;
        }
        String userId = server.signIn(accessToken.trim(), null);
        server.record(userId, "").put("user_token", accessToken.trim());
        MxBinderSdk.getInstance().fireConnectionState();
        ok(callback);
    }

    @Override
    public void loginWithOrgId(String orgId, String deviceId, String secureStream, String uniqueId,
                               Interactor.Callback<Void> callback) {
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            server.fail(callback, StandInServer.ERR_UNAUTHORIZED, "Invalid account info");
            return;
        }
        server.signIn(uniqueId.trim(), orgId);
        MxBinderSdk.getInstance().fireConnectionState();
        ok(callback);
    }
}
