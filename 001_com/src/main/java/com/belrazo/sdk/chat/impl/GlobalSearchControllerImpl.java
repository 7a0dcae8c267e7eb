/*
 * Supplies the global search screen as a fragment, and registers this controller with
 * ActionListenerManager under "GlobalSearchController" when constructed so it can be looked up
 * there until cleanup.
 */
package com.belrazo.sdk.chat.impl;

import androidx.fragment.app.Fragment;

import app.globalsearch.GlobalSearchFragment;

import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class GlobalSearchControllerImpl extends BaseSearchControllerImpl implements
        GlobalSearchController {
    private final static String TAG = "GlobalSearchControllerImpl";

    public GlobalSearchControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "createGlobalSearchFragment() called");
        // Each call builds a new GlobalSearchFragment; none is kept here.
        GlobalSearchFragment f = GlobalSearchFragment.newInstance();
        Log.i(TAG, "createGlobalSearchFragment() returned: " + f);
        return f;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The key must match the one the constructor used, or the registration stays behind.
        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController");
    }
}
