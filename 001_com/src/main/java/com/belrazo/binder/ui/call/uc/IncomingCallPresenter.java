package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Presenter of the incoming PBX call screen; its model is the ringing call.
 */
public interface IncomingCallPresenter extends MvpPresenter<IncomingCallView, Call> {

    void declineCall();
}
