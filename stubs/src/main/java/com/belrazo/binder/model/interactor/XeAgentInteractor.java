/*
 * Stand-in for the maker's core SDK (desktop agent interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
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

    void clearPasscode(XeAgent xeAgent);

    String getAgentDownloadLink();

    void init(Me me, XeAgentInteractor.OnXeAgentCallback callback);

    void listAgentRootFolder(XeAgent xeAgent, XeAgentInteractor.OnListAgentRootFolderCallback callback);

    void listFolder(Entry entry, XeAgentInteractor.OnListFolderCallback callback);

    void setPasscode(XeAgent xeAgent, String s);

    void subscribeAgents(Interactor.Callback<List<XeAgent>> callback);

    void importEntryTo(XeAgent xeAgent, Entry entry, String s, Interactor.Callback<Void> callback);
}
