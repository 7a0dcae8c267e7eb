/*
 * Stand-in for the maker's core SDK (shared base of the interactors); not the real SDK.
 * An interactor hears the stand-in server's pushes while a caller has a listener on it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.List;

public abstract class StandInInteractor implements StandInServer.Listener {

    protected final StandInServer server = StandInServer.get();

    /** Starts hearing the server's pushes. */
    protected void listen() {
        server.addListener(this);
    }

    /** Stops hearing the server's pushes. */
    protected void stopListening() {
        server.removeListener(this);
    }

    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
    }

    @SuppressWarnings("unchecked")
    protected static <T> List<T> cast(List<EntityBase> items) {
        List<T> out = new ArrayList<>();
        for (EntityBase e : items) {
            out.add((T) e);
        }
        return out;
    }

    /** Refuses the request when nobody is signed in; true when one is. */
    protected boolean signedIn(Interactor.Callback<?> callback) {
        if (server.getUserId() == null) {
            server.fail(callback, StandInServer.ERR_NOT_LINKED, "No account is linked yet");
            return false;
        }
        return true;
    }

    protected void ok(Interactor.Callback<Void> callback) {
        server.answer(callback, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void okRaw(Interactor.Callback callback, Object value) {
        server.answer(callback, value);
    }
}
