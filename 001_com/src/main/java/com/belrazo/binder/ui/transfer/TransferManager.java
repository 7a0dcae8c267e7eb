package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Which remote file source the transfer browser works with now (e.g. a desktop through its
 * agent). The source's manager names it and hands out its API.
 */
public final class TransferManager {

    public interface TransferManagerInterface {
        String getName();

        int getSignOutNameRes();

        void logout(Activity activity);

        void reLogin(FragmentManager fragmentManager, Context context, String previousFragmentTag,
                     String currentFragmentTag);

        TransferAPI getAPI(TransferFileBrowserFragment fragment);
    }

    private static final TransferManager INSTANCE = new TransferManager();

    private TransferManagerInterface current;

    private TransferManager() {
    }

    public static TransferManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setTransferManagerInterface(TransferManagerInterface manager) {
        current = manager;
    }

    /**
     * The source chosen last; null before any.
     */
    public static TransferManagerInterface getCurrent() {
        synchronized (INSTANCE) {
            return INSTANCE.current;
        }
    }
}
