/*
 * Stand-in for the maker's core SDK (live meet session interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.*;

public class LiveSessionInteractorImpl extends StandInInteractor implements LiveSessionInteractor {

    private String mBinderId;
    private boolean mUCMeet;

    /** The meet binder of a live session and whether the session is a call (UC meet). */
    public LiveSessionInteractorImpl(String binderId, boolean ucMeet) {
        mBinderId = binderId;
        mUCMeet = ucMeet;
    }

    public LiveSessionInteractorImpl() {
    }

    @Override
    public String getBinderId() {
        return mBinderId;
    }

    @Override
    public boolean isUCMeet() {
        return mUCMeet;
    }

    @Override
    public void switchToMeet(Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        mUCMeet = false;
        if (mBinderId != null && StandInBinders.binderExists(mBinderId)) {
            StandInBinders.setBinderField(mBinderId, "u_c_meet", false);
        }
        ok(callback);
    }
}
