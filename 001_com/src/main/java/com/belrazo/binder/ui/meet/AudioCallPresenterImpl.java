package com.belrazo.binder.ui.meet;

import call.CallSession;

/**
 * Presenter of the one-on-one VoIP call screen (AudioCallFragment). The meet controls are those
 * of LiveMeetPresenterImpl; the session is the MeetCall held by MXAudioCallManager, whose state
 * changes reach the view through the MXAudioCallManager events the base presenter subscribes to.
 */
public class AudioCallPresenterImpl extends LiveMeetPresenterImpl {

    public AudioCallPresenterImpl(CallSession session) {
        super(session);
    }
}
