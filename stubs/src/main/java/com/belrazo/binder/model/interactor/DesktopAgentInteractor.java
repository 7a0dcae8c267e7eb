/*
 * Stand-in for the maker's core SDK (desktop agent interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface DesktopAgentInteractor extends Interactor {

    interface OnDesktopAgentCallback {
        void onAgentsCreated(List<DesktopAgent> list);

        void onAgentsUpdated(List<DesktopAgent> list);

        void onAgentsDeleted(List<DesktopAgent> list);
    }

    interface OnListAgentRootFolderCallback {
        void onListAgentRootFolderRequestSuccess(DesktopAgent agent);

        void onListAgentRootFolderRequestFailed(int errorCode, String message);
    }

    interface OnListFolderCallback {
        void onListFolderRequestSuccess(Entry entry);

        void onListFolderRequestFailed(int errorCode, String message);
    }

    void cleanup();

    void clearPasscode(DesktopAgent agent);

    String getAgentDownloadLink();

    void init(Me me, DesktopAgentInteractor.OnDesktopAgentCallback callback);

    void listAgentRootFolder(DesktopAgent agent, DesktopAgentInteractor.OnListAgentRootFolderCallback callback);

    void listFolder(Entry entry, DesktopAgentInteractor.OnListFolderCallback callback);

    void setPasscode(DesktopAgent agent, String passcode);

    void subscribeAgents(Interactor.Callback<List<DesktopAgent>> callback);

    void importEntryTo(DesktopAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback);
}
