/*
 * Stand-in for the maker's core SDK (web app manager); not the real SDK.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.StandInServer;

/** A web app the server offers the user; the stand-in server offers none, so it is off. */
public class WebAppManager {

    public boolean isEnabled() {
        return false;
    }

    /** The signed-in user's id, sent to the web app as its c_user cookie. */
    public String getCuser() {
        return StandInServer.get().getUserId();
    }

    /** The session token for the web app; the stand-in server issues none. */
    public String getToken() {
        return "";
    }
}
