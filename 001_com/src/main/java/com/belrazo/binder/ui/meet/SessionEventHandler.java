/*
 * Turns meet session events into MeetEventBus posts and LiveMeetManager calls. A reconnect start
 * shows an alert whose listener is kept in reconnectAlertListener, so that later reconnected or
 * ended events can dismiss it. A reconnect timeout force-ends the meet. Participant join, update
 * and leave events are posted as roster events 1025, 1026 and 1027 and refresh the video state and
 * toasts, and joins may also be passed to the SDK's users-invited listener. Session end dismisses
 * the alert, posts event 257 and resets the manager.
 */
package com.belrazo.binder.ui.meet;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SessionEventHandler implements MxSession.OnSessionEventListener {
	final LiveMeetManager manager;

	/**
	 * Null until the first reconnect and never cleared afterwards, so later dismiss calls receive
	 * the last listener that was shown.
	 */
	MXAlertDialog.OnAlertDialogListener reconnectAlertListener;

	SessionEventHandler(LiveMeetManager manager) {
		this.manager = manager;
		reconnectAlertListener = null;
	}

	@Override
	public void onSessionStarted(MxSession session) {
		Log.d(LiveMeetManager.TAG, "onSessionStarted");
	}

	@Override
	public void onSessionStartReconnecting(MxSession session) {
		MeetEventBus.post(new MeetEventBus.SingleEvent(265));
		Log.w(LiveMeetManager.TAG, "onSessionStartReconnecting");
		// Each reconnect start dismisses the previous alert and replaces the stored listener, so
		// only the newest alert stays open.
		if (reconnectAlertListener != null)
			MXAlertDialog.dismissAlertByListener(reconnectAlertListener);
		reconnectAlertListener = new ReconnectCancelListener(this);
		MXAlertDialog.showAlert(manager.application.getApplicationContext(),
				ApplicationDelegate.getString(R.string.Reconnecting),
				R.string.Cancel,
				reconnectAlertListener);
	}

	@Override
	public void onSessionReconnected(MxSession session) {
		Log.i(LiveMeetManager.TAG, "onSessionReconnected: listener={}", reconnectAlertListener);
		MeetEventBus.post(new MeetEventBus.SingleEvent(264));
		// Dismisses by the listener stored when the alert was shown; the field keeps pointing to
		// it.
		MXAlertDialog.dismissAlertByListener(reconnectAlertListener);
	}

	@Override
	public void onSessionReconnectTimeout(MxSession session) {
		MeetEventBus.post(new MeetEventBus.SingleEvent(266));
		manager.forceEndMeet(null);
	}

	@Override
	public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus status) {
		// The recording status travels as the payload of event 1281.
		MeetEventBus.EmptyEvent event = new MeetEventBus.EmptyEvent(1281);
		event.setPayload(status);
		MeetEventBus.post(event);
	}

	@Override
	public void onComponentStarted(MxSession session, MxSession.ComponentType componentType) {
		// Only the screen share and file presenting components trigger a follow-up join; other
		// component types are ignored.
		if (componentType == MxSession.ComponentType.ScreenShare) {
			manager.checkToJoinScreenShare();
		} else if (componentType == MxSession.ComponentType.FilePresenting) {
			manager.checkToJoinFileShare(null);
		}
	}


	@Override
	public void onSessionEnded(MxSession session) {
		Log.d(LiveMeetManager.TAG, "onSessionEnded");
		MXAlertDialog.dismissAlertByListener(reconnectAlertListener);
		MeetEventBus.post(new MeetEventBus.SingleEvent(257));
		manager.reset();
	}

	@Override
	public void onSessionLockStateChange(boolean locked) {
		MeetEventBus.SingleEvent event = new MeetEventBus.SingleEvent(267);
		// The lock state travels in the event's value field.
		event.value = locked;
		MeetEventBus.post(event);
	}

	@Override
	public void onParticipantJoined(MxSession session, Participant participant) {
		Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + participant.getParticipantId());
		MeetEventBus.RosterEvent event1 =
				new MeetEventBus.RosterEvent(1025);
		// The cast assumes every participant this session reports is a SessionRoster.
		SessionRoster sessionRoster = (SessionRoster) participant;
		event1.roster = sessionRoster;
		MeetEventBus.post(event1);
		manager.checkVideoState();
		manager.showJoinedToast(sessionRoster);
		// Participants without an identify id are posted and toasted but never passed to the
		// users-invited listener.
		if (TextUtils.isEmpty(sessionRoster.getIdentifyId()))
			return;

		// when extra invitees are tracked, only report users found among them
		if (manager.extraInvitees != null && !manager.extraInvitees.isEmpty()) {
			// A roster with no org id is looked up under "key_no_org". For example, with
			// extraInvitees {"key_no_org": ["u1"]}, an org-less participant u1 is passed on, while
			// u2 stops here.
			String orgId = TextUtils.isEmpty(sessionRoster.getOrgId()) ? "key_no_org" : sessionRoster.getOrgId();
			List<String> invitedUsers = manager.extraInvitees.get(orgId);
			if (invitedUsers == null || !invitedUsers.contains(sessionRoster.getIdentifyId())) {
				return;
			}
		}
		// The meet session is fetched by meet id under "MeetSession". It is used only if it exists
		// and has a users-invited listener, which then gets a one-element list.
		MeetSession meetSession = (MeetSession) ActionListenerManager.getInstance().getObject(manager.getMeetId(), "MeetSession");
		if (meetSession != null && ((MeetSessionImpl) meetSession).getOnUsersInvitedEventListener() != null) {
			UserImpl user = new UserImpl(sessionRoster);
			((MeetSessionImpl) meetSession).getOnUsersInvitedEventListener().onEvent(Arrays.asList((User) user));
		}
	}

	@Override
	public void onParticipantUpdated(MxSession session, Participant participant) {
		Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + participant.getParticipantId() + ", the audio status is " + participant.getVoipStatus());
		MeetEventBus.RosterEvent event2 = new MeetEventBus.RosterEvent(1026);
		SessionRoster sessionRoster = (SessionRoster) participant;
		event2.roster = sessionRoster;
		MeetEventBus.post(event2);
		manager.checkVideoState();
		// The video screen view is null when it is not shown, so it is only updated when present.
		if (manager.getVideoScreenView() != null) {
			manager.getVideoScreenView().updateParticipant(sessionRoster);
		}
		/*
		 * If I am connected by both VoIP and telephone, leave the VoIP audio
		 */
		if (participant.isMyself()) {
			// Leaves VoIP audio only when both the VoIP status and the call-in status differ from
			// None.
			if ((participant.getVoipStatus() != Participant.VoipStatus.None && participant
					.getCallInStatus() != Participant.CallInStatus.None)) {
				LiveMeetManager.postMeetLog("Quit audio because of telephony joined");
				LiveMeetManager.getInst().leaveAudio(null);
			}
		}
		// The audio state toast is shown whether or not audio was just left.
		manager.showAudioStateToast(sessionRoster);
	}

	@Override
	public void onParticipantLeft(MxSession session, Participant participant) {
		MeetEventBus.RosterEvent event3 = new MeetEventBus.RosterEvent(1027);
		SessionRoster sessionRoster = (SessionRoster) participant;
		event3.roster = sessionRoster;
		MeetEventBus.post(event3);

		// After the leave event is posted, the video state is refreshed and a leave toast is
		// shown.
		manager.checkVideoState();
		manager.showLeftToast(sessionRoster);
	}

}
