/*
 * A lazily created, process-wide singleton that gives the transfer screen its title, back label
 * and file API for one chosen desktop agent. The agent is set from outside before the transfer
 * screen opens, and getAPI builds an AgentFilesApi bound to whichever agent is held at that call.
 * A static type value, starting at -1, has plain accessors and is independent of the instance.
 */
package cysalin;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferFileBrowserFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.UIDevice;

public class DesktopAgentFilesManager implements TransferManager.TransferManagerInterface {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile DesktopAgentFilesManager instance;
    private static int type = -1;
    private DesktopAgent agent = null;

    public static int getType() {
        return type;
    }

    public static void setType(int type) {
        DesktopAgentFilesManager.type = type;
    }

    public static DesktopAgentFilesManager getInstance() {
        if (null == instance) {
            synchronized (DesktopAgentFilesManager.class) {
                if (null == instance) {
                    instance = new DesktopAgentFilesManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        if (agent != null) {
            return agent.getName();
        }
        // Falls back to the Desktops label until an agent has been set.
        return ApplicationDelegate.getString(R.string.Desktops);
    }

    @Override
    public int getSignOutNameRes() {
        return R.string.Back;
    }

    @Override
    public void logout(Activity activity) {
        // "Signing out" here only pops the current fragment, matching the Back label from
        // getSignOutNameRes.
        UIDevice.popFragment(activity);
    }

    @Override
    public void reLogin(FragmentManager fragmentManager, Context context, String previousFragmentTag, String currentFragmentTag) {

    }

    @Override
    public TransferAPI getAPI(TransferFileBrowserFragment fragment) {
        // Each call builds a new API object around the current agent, which is passed on as is,
        // even when null.
        return new AgentFilesApi(agent, fragment);
    }

    public void setAgent(DesktopAgent agent) {
        this.agent = agent;
    }
}
