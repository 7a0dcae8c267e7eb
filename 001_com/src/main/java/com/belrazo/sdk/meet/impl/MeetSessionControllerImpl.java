/*
 * Holds the UI hooks for one meet session: a MeetSessionConfig and eight ActionListeners that host
 * code sets and the getters hand back. The constructor registers the controller in
 * ActionListenerManager under the live meet's id. Cleanup clears every hook and removes that
 * entry, but does nothing while a meet is in progress. createMeetFragment picks the screen to
 * show, preferring a fragment supplied through Navigator over the built-in audio call or meet
 * control fragment.
 */
package com.belrazo.sdk.meet.impl;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetControlFragment;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

public class MeetSessionControllerImpl implements MeetSessionController {
    private static final String TAG = "MeetSessionControllerImpl";

    /**
     * May be null. In that case nothing is registered and createMeetFragment returns null.
     */
    private final MeetSession meetSession;
    /**
     * Null until set; it is read through getMeetSessionConfig, which substitutes a default.
     */
    private MeetSessionConfig meetSessionConfig;

    private ActionListener inviteMemberActionListener;
    private ActionListener memberProfileActionListener;
    private ActionListener endOrLeaveMeetActionListener;
    private ActionListener switchToNormalViewActionListener;
    private ActionListener addSharingFilesActionListener;
    private ActionListener moreFilesActionListener;
    private ActionListener twoFAActionListener;
    private ActionListener switchToFloatingViewActionListener;

    public MeetSessionControllerImpl(MeetSession meetSession) {
        this.meetSession = meetSession;
        if (this.meetSession != null) {
            // The key comes from LiveMeetManager, not from meetSession. Cleanup removes by
            // meetSession.getMeet().getID(), so the entry is only removed when the two ids agree.
            ActionListenerManager.getInstance().putObject(LiveMeetManager.getInst().getMeetId(),
                    "MeetSessionController",
                    this);
        }
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(TAG, "createMeetFragment() called");
        // A controller built with a null session cannot produce a fragment, so callers must handle
        // the null return.
        if (meetSession == null) {
            Log.e(TAG,
                    "meetSession can not be null, maybe you create MeetSessionController with " +
                            "null!!!");
            return null;
        }

        // An active audio call session takes priority, so its screen is chosen even though a meet
        // session exists.
        if (MXAudioCallManager.getInstance().getCallSession() != null) {
            Log.i(TAG, "createMeetFragment: it is audio call");
            // 0: custom fragment for audio calls
            Fragment fragment = Navigator.getNavigatorFragment(0);
            // No custom fragment was supplied for this slot, so the built-in one is used.
            if (fragment == null) {
                fragment = new AudioCallFragment();
            }

            return fragment;
        } else {
            // 1: custom fragment for meets
            Fragment fragment = Navigator.getNavigatorFragment(1);
            // The same fallback applies to the meet screen.
            if (fragment == null) {
                fragment = new MeetControlFragment();
            }

            return fragment;
        }
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        this.meetSessionConfig = meetSessionConfig;
    }


    @Override
    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        this.inviteMemberActionListener = listener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> listener) {
        this.memberProfileActionListener = listener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        this.endOrLeaveMeetActionListener = listener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> listener) {
        this.switchToNormalViewActionListener = listener;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        this.switchToFloatingViewActionListener = listener;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        addSharingFilesActionListener = listener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        twoFAActionListener = listener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        moreFilesActionListener = listener;
    }

    @Override
    public void cleanup() {
        // While a meet is in progress, cleanup returns without clearing anything. The listeners
        // and the registration survive, so cleanup must be called again after the meet ends to
        // release them.
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        setEndOrLeaveMeetActionListener(null);
        setInviteMemberActionListener(null);
        setMemberProfileActionListener(null);
        setSwitchToNormalViewActionListener(null);
        setSwitchToFloatingViewActionListener(null);
        // Clearing the config makes getMeetSessionConfig fall back to defaults.
        setMeetSessionConfig(null);
        setAddSharingFilesActionListener(null);
        set2FAActionListener(null);
        setMoreFilesActionListener(null);

        if (meetSession != null) {
            // getMeet() is called without a null check, so the session must still return a Meet
            // here.
            ActionListenerManager.getInstance().removeObject(meetSession.getMeet().getID(),
                    "MeetSessionController");
        }
    }

    /**
     * Forwards to the session's own checkup; the cast requires the session to be a
     * MeetSessionImpl.
     */
    public void checkup() {
        if (meetSession != null) {
            ((MeetSessionImpl) meetSession).checkup();
        }
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public MeetSessionConfig getMeetSessionConfig() {
        // With no config set, each call returns a new default MeetSessionConfig, so changes made
        // to the returned object are not kept.
        if (meetSessionConfig == null) {
            return new MeetSessionConfig();
        }

        return meetSessionConfig;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }
}
