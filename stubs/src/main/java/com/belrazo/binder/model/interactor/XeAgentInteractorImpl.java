/*
 * Stand-in for the maker's core SDK (desktop agent interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class XeAgentInteractorImpl extends StandInInteractor implements XeAgentInteractor {

    private OnXeAgentCallback mCallback;

    public XeAgentInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void clearPasscode(XeAgent agent) {
        server.record(agent.getObjectId(), agent.getId()).remove("passcode");
    }

    @Override
    public String getAgentDownloadLink() {
        // The stand-in server offers no desktop agent to download.
        return null;
    }

    @Override
    public void init(Me me, XeAgentInteractor.OnXeAgentCallback callback) {
        mCallback = callback;
        listen();
    }

    @Override
    public void setPasscode(XeAgent agent, String passcode) {
        server.record(agent.getObjectId(), agent.getId()).put("passcode", passcode);
    }

    @Override
    public void subscribeAgents(Interactor.Callback<List<XeAgent>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        // Desktop agents register with the server; none can reach the stand-in server.
        server.answerNow(callback, new ArrayList<XeAgent>());
    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "the agent is not connected");
    }

    @Override
    public void listAgentRootFolder(XeAgent agent, final XeAgentInteractor.OnListAgentRootFolderCallback callback) {
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onListAgentRootFolderRequestFailed(StandInServer.ERR_NOT_FOUND, "the agent is not connected");
            }
        });
    }

    @Override
    public void listFolder(Entry entry, final XeAgentInteractor.OnListFolderCallback callback) {
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onListFolderRequestFailed(StandInServer.ERR_NOT_FOUND, "the agent is not connected");
            }
        });
    }
}
