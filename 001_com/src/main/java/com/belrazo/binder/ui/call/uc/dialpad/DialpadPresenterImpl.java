/*
 * The view is attached in onViewCreate and cleared in onViewDestroy and cleanup. search passes
 * straight to the ContactsSearchApi singleton. makeCall picks the contact, shows progress and asks
 * LiveMeetManager for a PBX call. Its callback either stores the session in PBXCallManager and
 * opens the call screen, or shows the failure alert. The callback can arrive after the view is
 * gone, so each use of view is null-checked.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.List;

import call.CallSession;

/**
 * Searches the contacts loaded by ContactsSearchApi and places calls through LiveMeetManager,
 * handing the new call session to PBXCallManager as the call log does.
 */
public class DialpadPresenterImpl implements DialpadPresenter {
    private static final String TAG = "DialpadPresenterImpl";

    /**
     * This is null outside the window between onViewCreate and onViewDestroy or cleanup.
     */
    private DialpadMvpView view;

    @Override
    public void initialize(Void model) {
    }

    @Override
    public void onViewCreate(DialpadMvpView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.view = null;
    }

    @Override
    public void search(String text, Interactor.Callback<List<UserContactSearchItem>> callback) {
        ContactsSearchApi.getInstance().search(text, callback);
    }

    @Override
    public void makeCall(final String number, UserObject peer) {
        // Without a given peer, the number's owner is looked up among the contacts.
        final UserObject contact = peer != null ? peer : ContactsSearchApi.getInstance().getContactByPhoneNum(number);
        Log.i(TAG, "makeCall: number={}, contact={}", number, contact);
        // startPBXCall takes the SDK's User, so the contact is wrapped. With no contact the call
        // goes to the bare number with a null user.
        User user = contact == null ? null : new UserImpl(contact);
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startPBXCall(user, number, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                // The session is handed over before the view check, so PBXCallManager holds it
                // even if the screen closed meanwhile.
                PBXCallManager.getInstance().setCallSession(callSession);
                if (view != null) {
                    view.hideProgress();
                    view.navigateToCall(contact, number);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On error no session is stored; the view, if still attached, drops the progress
                // and shows the alert.
                Log.e(TAG, "makeCall: errorCode={}, errorMessage={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showCallFailedAlert();
                }
            }
        });
    }
}
