/*
 * Stand-in for the maker's core SDK (desktop agent interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class DesktopAgentInteractorImpl extends StandInInteractor implements DesktopAgentInteractor {

    private OnDesktopAgentCallback mCallback;

    public DesktopAgentInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void clearPasscode(DesktopAgent agent) {
        server.record(agent.getObjectId(), agent.getId()).remove("passcode");
    }

    @Override
    public String getAgentDownloadLink() {
        // The stand-in server offers no desktop agent to download.
        return null;
    }

    @Override
    public void init(Me me, DesktopAgentInteractor.OnDesktopAgentCallback callback) {
        mCallback = callback;
        listen();
    }

    @Override
    public void setPasscode(DesktopAgent agent, String passcode) {
        server.record(agent.getObjectId(), agent.getId()).put("passcode", passcode);
    }

    @Override
    public void subscribeAgents(Interactor.Callback<List<DesktopAgent>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        // Desktop agents register with the server; none can reach the stand-in server.
        server.answerNow(callback, new ArrayList<DesktopAgent>());
    }

    @Override
    public void importEntryTo(DesktopAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "the agent is not connected");
    }

    @Override
    public void listAgentRootFolder(DesktopAgent agent, final DesktopAgentInteractor.OnListAgentRootFolderCallback callback) {
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onListAgentRootFolderRequestFailed(StandInServer.ERR_NOT_FOUND, "the agent is not connected");
            }
        });
    }

    @Override
    public void listFolder(Entry entry, final DesktopAgentInteractor.OnListFolderCallback callback) {
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onListFolderRequestFailed(StandInServer.ERR_NOT_FOUND, "the agent is not connected");
            }
        });
    }
}
