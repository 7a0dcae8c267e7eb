/*
 * Connects call events on the default EventBus to the incoming call view and sends the reject
 * request. initialize stores the call and registers, and cleanup unregisters, so each initialize
 * needs one matching cleanup. UPDATE events are forwarded only while a view is attached, between
 * onViewCreate and onViewDestroy.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import app.calls.CallManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomingCallPresenterImpl implements IncomingCallPresenter {
    private static final String TAG = "IncomingCallPresenterImpl";
    private Call call;
    private IncomingCallView view;

    @Override
    public void initialize(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * This runs on the main thread so the view can be touched directly. Non-UPDATE events are
     * ignored, and the state comes from the event's call rather than the stored one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");
            if (view != null) {
                view.onCallStateChanged(event.getCall().getStatus());
            }
        }
    }


    @Override
    public void onViewCreate(IncomingCallView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * On success this only logs, leaving the view open until a state update closes it. On error
     * the view is dismissed so the user is not stuck on the ring screen.
     */
    @Override
    public void declineCall() {
        CallManager.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                if (view != null) {
                    view.dismiss();
                }
            }
        });
    }
}
