package com.belrazo.binder.ui.base;

import android.os.Bundle;

/**
 * Base of the main screen's tab fragments. The tab builds its content in onCreateContent when
 * its view is created, and hears onFragmentShown / onFragmentHidden as it comes into and goes
 * out of sight (resumed while visible to the user, or paused / switched away from).
 */
public abstract class BaseFragment extends MXFragment {

    private boolean mShown;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    /**
     * Sets the content view (setContentView) and binds the tab's views.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            dispatchShown();
        }
    }

    @Override
    public void onPause() {
        dispatchHidden();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (isVisibleToUser) {
            dispatchShown();
        } else {
            dispatchHidden();
        }
    }

    private void dispatchShown() {
        if (!mShown) {
            mShown = true;
            onFragmentShown();
        }
    }

    private void dispatchHidden() {
        if (mShown) {
            mShown = false;
            onFragmentHidden();
        }
    }

    /**
     * The tab came into sight.
     */
    protected void onFragmentShown() {
    }

    /**
     * The tab went out of sight.
     */
    protected void onFragmentHidden() {
    }

    public boolean isFragmentShown() {
        return mShown;
    }
}
