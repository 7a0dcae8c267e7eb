/*
 * Handles the Cancel button of the reconnecting alert shown by SessionEventHandler: it posts event
 * 263 on MeetEventBus and force-ends the meet through the handler's manager.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.util.Log;

class ReconnectCancelListener implements MXAlertDialog.OnAlertDialogListener {
	final SessionEventHandler handler;

	ReconnectCancelListener(SessionEventHandler handler) {
		this.handler = handler;
	}
	@Override
	public void onCancelled() {
		Log.i(LiveMeetManager.TAG, "onSessionStartReconnecting: user click Cancel button");
		MeetEventBus.post(new MeetEventBus.SingleEvent(263));
		handler.manager.forceEndMeet(null);
	}
}
