/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The meet's VoIP audio. The stand-in carries no sound: it keeps the mute state only.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {
    enum VoipQuality {
        Good
    }

    /** The audio quality measured for one participant. */
    class VoipQualityData {
        public Participant participant;
        /** Read by LiveMeetManager.getQualityByParticipantId. */
        public VoipQuality quality;
    }

    interface OnVoipEventListener {
        void onVoipConnecting(VoipProvider voipProvider);

        void onVoipConnected(VoipProvider voipProvider);

        void onVoipDisconnected(VoipProvider voipProvider, SessionError sessionError);

        void onVoipQualityUpdated(VoipProvider voipProvider, List<VoipQualityData> list);

        void onActiveSpeakers(VoipProvider voipProvider, List<Participant> list);
    }

    void muteSelf(ApiCallback<Void> callback);

    void unmuteSelf(ApiCallback<Void> callback);

    void quitVoip(ApiCallback<Void> callback);
}
