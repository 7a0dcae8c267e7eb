/*
 * A WebAppFragment that can hide the action bar's left switcher or show a back button labelled
 * with a given text.
 */
package com.belrazo.binder.ui.webapp;

import com.belrazo.util.Log;

public class ActionBarBackFragment extends WebAppFragment {

    private static final String TAG = "c";

    public void hideActionBarBack() {
        Log.d(TAG, "hideActionBarBack: " + this);
        actionBar.hideLeftSwitcher();
    }

    public void showActionBarBackWithText(String from) {
        Log.d(TAG, "showActionBarBackWithText: " + this);
        actionBar.showBackButtonWithTitle(from);
    }

    /**
     * URLs posted by the page open as an overlay screen instead of loading in place.
     */
    @Override
    public void openNewUrl(String url, String title) {
        WebAppActivity.startWebAppOverlay(getActivity(), url, title);
    }
}
