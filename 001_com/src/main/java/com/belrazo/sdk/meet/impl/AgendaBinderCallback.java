/*
 * Handles the first stage of an agenda update for MeetDetailImpl. Once the meet's binder has
 * loaded, it sends the meet update through the shared user meets interactor and chains an
 * AgendaUpdateCallback for the result. If loading fails, the error goes to the caller's
 * apiCallback as an SDK code and message.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class AgendaBinderCallback implements ApiCallback<BinderObject> {

    final MeetDetailImpl meetDetail;
    final String agenda;
    final ApiCallback apiCallback;

    AgendaBinderCallback(MeetDetailImpl meetDetailImpl, String agenda, ApiCallback apiCallback) {
        this.meetDetail = meetDetailImpl;
        this.agenda = agenda;
        this.apiCallback = apiCallback;
    }

    public void onBinderLoaded(BinderObject data) {
        Log.i(MeetDetailImpl.TAG, "updateMeetAgenda() loadBinder() success!");
        // When the interactor is null, no update is sent and this path never reports to
        // apiCallback.
        if (meetDetail.userMeetsInteractor != null) {
            // This is the same call that TopicBinderCallback makes, except that here the agenda
            // goes in the fifth argument and null goes in the topic's second argument.
            meetDetail.userMeetsInteractor.updateMeet(((MeetImpl) meetDetail.meet).getUserBinder(), null, 0L, 0L, agenda,
                    meetDetail.binderInteractor.isMeetAutoRecordingEnabled(), null, new AgendaUpdateCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(MeetDetailImpl.TAG, "updateMeetAgenda() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
        // The raw code is converted first, and the message is derived from the converted code, so
        // the caller gets text matching the SDK code; the raw errorMsg is only logged.
        int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String info = ErrorCodeUtils.convertToSDKErrorMessage(code);
        apiCallback.onError(code, info);
    }

    @Override
    public void onCompleted(BinderObject data) {
        onBinderLoaded(data);
    }
}
