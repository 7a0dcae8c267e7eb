/*
 * Carries on starting a scheduled meet once its binder has loaded. For audio or UC calls it fills
 * the caller's config with the binder's name, id and auto-record setting, tags the binder with
 * API_MXCallFlag, and leaves starting the meet to AudioCallJoinCallback. Otherwise it builds a
 * fresh config and starts the meet directly. Load failures and errors clean up the interactor, but
 * only onBinderLoadFailed tells the start callback. All other binder events are ignored.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;

class ScheduledMeetBinderCallback implements BinderInteractor.OnBinderCallback {
	/**
	 * These fields are package-visible because AudioCallJoinCallback reads them to start the meet
	 * and to clean up.
	 */
	final LiveMeetManager manager;
	final BinderInteractor interactor;
	final MxSessionProvider.MxSessionConfig config;
	final UserBinder binder;
	final LiveMeetManager.OnMeetStartCallback callback;
	final LiveMeetManager.OnAudioAutoJoinCallback audioJoinCallback;

	ScheduledMeetBinderCallback(LiveMeetManager manager, BinderInteractor interactor,
	                            MxSessionProvider.MxSessionConfig config, UserBinder meetBinder,
	                            LiveMeetManager.OnMeetStartCallback callback,
	                            LiveMeetManager.OnAudioAutoJoinCallback audioJoinCallback) {
		this.manager = manager;
		this.interactor = interactor;
		this.config = config;
		this.binder = meetBinder;
		this.callback = callback;
		this.audioJoinCallback = audioJoinCallback;
	}

	@Override
	public void onBinderLoadSuccess(boolean fromCache) {
		Log.i(LiveMeetManager.TAG, "startScheduledMeet(), auto record enabled? " + interactor.isMeetAutoRecordingEnabled());
		// A null config, or one that is neither an audio call nor a UC call, goes to the else
		// branch.
		if (config != null && (config.isAudioCall || config.isUCCall)) {
			Log.i(LiveMeetManager.TAG, "startScheduledMeet: start audio call");
			config.topic = binder.getName();
			config.meetBinderId = binder.getBinderId();
			config.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();
			HashMap<String, String> tags = new HashMap<>();
			tags.put("API_MXCallFlag", Boolean.TRUE.toString());
			// The interactor is not cleaned up here, because AudioCallJoinCallback does that once
			// tagging finishes.
			interactor.createUniqueTags(tags, new AudioCallJoinCallback(this));
		} else {
			// The new config carries only the topic, binder id and auto-record flag, so nothing
			// from the passed config is used on this path.
			MxSessionProvider.MxSessionConfig meetConfig = new MxSessionProvider.MxSessionConfig();
			meetConfig.topic = binder.getName();
			meetConfig.meetBinderId = binder.getBinderId();
			meetConfig.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();
			manager.startMeet(meetConfig, null, callback, null);
			// Cleans up right after asking the manager to start the meet, since no further binder
			// callbacks are needed.
			interactor.cleanup();
		}
	}

	@Override
	public void onBinderLoadFailed(int errorCode, String errorMessage) {
		Log.e(LiveMeetManager.TAG, "startScheduledMeet(), meet binder load failed, error code is " + errorCode + ", error message is " + errorMessage);
		if (interactor != null) {
			interactor.cleanup();
		}
		// Reports the failure to the caller when a callback was supplied.
		if (callback != null) {
			callback.onMeetStartFailed(errorCode, errorMessage);
		}
	}

	@Override
	public void onBinderUpToDate() {

	}

	@Override
	public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

	}

	@Override
	public void onBinderLoadError(int errorCode, String errorMessage) {
		// Unlike onBinderLoadFailed, this only cleans up and does not tell the start callback.
		if (interactor != null) {
			interactor.cleanup();
		}
	}

	@Override
	public void onBinderMembersCreated(List<BinderMember> list) {

	}

	@Override
	public void onBinderMembersUpdated(List<BinderMember> list) {

	}

	@Override
	public void onBinderMembersDeleted(List<BinderMember> list) {

	}

	@Override
	public void onBinderThumbnailUpdated() {

	}

	@Override
	public void onBinderUpdated() {

	}

	@Override
	public void onBinderDeleted() {

	}

	@Override
	public void onBinderMemberTyping(BinderMember member, long elapseTime) {

	}

	@Override
	public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

	}
}
