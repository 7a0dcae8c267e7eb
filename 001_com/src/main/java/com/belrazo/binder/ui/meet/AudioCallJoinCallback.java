/*
 * Handles the result of the unique-tags call made by ScheduledMeetBinderCallback for audio calls.
 * On success it starts the meet with the parent's prepared config and callbacks. On success or
 * error it then cleans up the parent's interactor, and onCompleted is handled just like onSuccess.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.interactor.Interactor;

class AudioCallJoinCallback implements Interactor.Callback<Void> {
	private final ScheduledMeetBinderCallback parent;

	AudioCallJoinCallback(ScheduledMeetBinderCallback parent) {
		this.parent = parent;
	}

	public void onSuccess(Void data) {
		parent.manager.startMeet(parent.config, null, false, parent.callback, parent.audioJoinCallback);
		if (parent.interactor != null) {
			parent.interactor.cleanup();
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		if (parent.interactor != null) {
			parent.interactor.cleanup();
		}
	}

	@Override
	public void onCompleted(Void response) {
		onSuccess(response);
	}
}
