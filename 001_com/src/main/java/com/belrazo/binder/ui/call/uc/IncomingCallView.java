/*
 * Callbacks the incoming call presenter uses to report state and close.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpView;

import app.state.CallState;

public interface IncomingCallView extends MvpView {

    void onCallStateChanged(CallState status);

    void dismiss();
}
