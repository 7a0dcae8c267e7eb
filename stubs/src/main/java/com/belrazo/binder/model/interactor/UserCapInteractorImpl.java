/*
 * Stand-in for the maker's core SDK (user capabilities interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;

public class UserCapInteractorImpl extends StandInInteractor implements Interactor {

    public UserCapInteractorImpl() {
    }

    private static final UserCapInteractorImpl INSTANCE = new UserCapInteractorImpl();

    public static UserCapInteractorImpl getInstance() {
        return INSTANCE;
    }

    public void fetchSessionOwnerCap(String sessionKey, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        okRaw(callback, null);
    }

    public void fetchUserCap(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        okRaw(callback, null);
    }

    public int getValue(int type, String name, long defaultValue) {
        // Caps set for the user (type 1) or for the meet owner (type 0); unset caps take the default.
        Object v = caps(type).get(name);
        return v instanceof Number ? ((Number) v).intValue() : (int) defaultValue;
    }

    private Map<String, Object> caps(int type) {
        String me = server.getUserId();
        return server.record("caps:" + (me == null ? "" : me), String.valueOf(type));
    }
}
