/*
 * Stand-in for the maker's core SDK (desktop agent interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface XeAgentInteractor extends Interactor {

    interface OnXeAgentCallback {
        void onAgentsCreated(List<XeAgent> list);

        void onAgentsUpdated(List<XeAgent> list);

        void onAgentsDeleted(List<XeAgent> list);
    }

    interface OnListAgentRootFolderCallback {
        void onListAgentRootFolderRequestSuccess(XeAgent agent);

        void onListAgentRootFolderRequestFailed(int errorCode, String message);
    }

    interface OnListFolderCallback {
        void onListFolderRequestSuccess(Entry entry);

        void onListFolderRequestFailed(int errorCode, String message);
    }

    void cleanup();

    void clearPasscode(XeAgent agent);

    String getAgentDownloadLink();

    void init(Me me, XeAgentInteractor.OnXeAgentCallback callback);

    void listAgentRootFolder(XeAgent agent, XeAgentInteractor.OnListAgentRootFolderCallback callback);

    void listFolder(Entry entry, XeAgentInteractor.OnListFolderCallback callback);

    void setPasscode(XeAgent agent, String passcode);

    void subscribeAgents(Interactor.Callback<List<XeAgent>> callback);

    void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback);
}
