/*
 * Handles the second stage of an agenda update by reporting the update's result to the apiCallback
 * held by its AgendaBinderCallback. On success it wraps the returned UserBinder in a new MeetImpl.
 * On error it converts the code and message to SDK form.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

class AgendaUpdateCallback implements Interactor.Callback<UserBinder> {

    final AgendaBinderCallback agendaBinderCallback;

    AgendaUpdateCallback(AgendaBinderCallback agendaBinderCallback) {
        this.agendaBinderCallback = agendaBinderCallback;
    }

    public void onUpdateSuccess(UserBinder userBinder) {
        Log.i(MeetDetailImpl.TAG, "updateMeetAgenda() success!");
        // The caller receives a new Meet built from the updated binder, and the earlier Meet
        // object is left as it was, since its fields are final.
        Meet meet = new MeetImpl(userBinder);
        agendaBinderCallback.apiCallback.onCompleted(meet);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(MeetDetailImpl.TAG, "updateMeetAgenda() failed with errorCode = {}, error message = {}", errorCode, errorMsg);
        int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String info = ErrorCodeUtils.convertToSDKErrorMessage(code);
        // The message is looked up from the converted code rather than taken from errorMsg.
        agendaBinderCallback.apiCallback.onError(code, info);
    }

    @Override
    public void onCompleted(UserBinder data) {
        onUpdateSuccess(data);
    }
}
