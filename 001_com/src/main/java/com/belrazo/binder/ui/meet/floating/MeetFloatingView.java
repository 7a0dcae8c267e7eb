/*
 * Callbacks a floating meeting presenter uses to update the overlay. They cover recording, audio
 * and chat indicators, the shown content (page, avatar, meet id or message), video, and the end of
 * the meeting.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

public interface MeetFloatingView extends MvpView {
    void setRecordingState(MxSession.RecordingStatus recordingState);

    void showPeerAvatar(SessionRoster peer);

    void showMeetId(String meetId);

    void showFrameBorder(boolean show);

    void showSharingPage(BinderPage selectedPage);

    void showAudioStatus(SessionRoster myself);

    void setChatBadge(int i);

    void showSharingMessage(int resId);

    void onMeetEnd();

    void showVideoView(boolean b);
}
