/*
 * Handles the first stage of a topic update for MeetDetailImpl. Once the meet's binder has loaded,
 * it sends the meet update through the shared user meets interactor and chains a
 * TopicUpdateCallback for the result. If loading fails, the error goes to the caller's apiCallback
 * as an SDK code and message.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class TopicBinderCallback implements ApiCallback<BinderObject> {

    final MeetDetailImpl meetDetail;
    final String topic;
    final ApiCallback apiCallback;

    TopicBinderCallback(MeetDetailImpl meetDetailImpl, String topic, ApiCallback apiCallback) {
        this.meetDetail = meetDetailImpl;
        this.topic = topic;
        this.apiCallback = apiCallback;
    }

    public void onBinderLoaded(BinderObject data) {
        Log.i(MeetDetailImpl.TAG, "updateMeetTopic() loadBinder() success!");
        // When the interactor is null, no update is sent and this path never reports to
        // apiCallback.
        if (meetDetail.userMeetsInteractor != null) {
            // This is the same call that AgendaBinderCallback makes, except that here the topic
            // goes in the second argument and null goes in the agenda's fifth argument.
            meetDetail.userMeetsInteractor.updateMeet(((MeetImpl) meetDetail.meet).getUserBinder(), topic, 0L, 0L, null,
                    meetDetail.binderInteractor.isMeetAutoRecordingEnabled(), null, new TopicUpdateCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(MeetDetailImpl.TAG, "updateMeetTopic() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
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
