/*
 * Handles the result of the meet query made after an outgoing call's audio joins. On success it
 * first checks for cancellation through the model, then builds a meet and meet session from the
 * returned binder and constructs a MeetCall. The session arrives through CallSessionCallback, and
 * the MeetCall object itself is not kept here. On error it reports to the caller and leaves or
 * ends the meet.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.util.Log;

import app.meet.call.MeetCall;

    class MeetQueryCallback implements Interactor.Callback {
    final ApiCallback callback;
    final User user;
    final AudioCallModel model;

    MeetQueryCallback(AudioCallModel model, ApiCallback callback, User user) {
        this.model = model;
        this.callback = callback;
        this.user = user;
    }

    public void handleQueryResult(UserBinder param) {
        Log.i(AudioCallModel.TAG, "queryMeet: success.");
        UserBinder binder = param;
        // cancel恢复（如果有）
        if (model.tryCancelCall(callback)) {
            return;
        }
        MeetImpl meetImpl = new MeetImpl(binder);
        MeetSessionImpl meetSession = new MeetSessionImpl(binder);
        new MeetCall(user, meetImpl, meetSession, new CallSessionCallback(this));
        Log.d(AudioCallModel.TAG, "create callsession: success.");
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(AudioCallModel.TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
        callback.onError(errorCode, errorMessage);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }

    @Override
    public void onCompleted(Object o) {
        // The query result must be a UserBinder.
        handleQueryResult((UserBinder) o);
    }

}
