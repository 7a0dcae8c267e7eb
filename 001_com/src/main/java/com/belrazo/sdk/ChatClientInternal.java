/*
 * Logs out locally with the same sequence as ChatClient.unlink: clean up the audit log, end any
 * live meeting, then log out and clean up the core SDK. The only difference is that it calls
 * logoutWithNotification instead of logout. It shares ChatClient's isUnlinking flag, and
 * ChatClient also uses this class's cleanupSdk.
 */
package com.belrazo.sdk;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.interactor.AuditLogInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class ChatClientInternal {

    private static final String TAG = "ChatClientInternal";

    public static void localUnlink(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "localUnlink() called with: apiCallback = {}", apiCallback);

        // Audit logging is cleaned up before the meeting and logout steps, matching
        // ChatClient.unlink.
        AuditLogInteractorImpl.getInstance().cleanup();

        // logoutUser runs from both meet callbacks, so a failure to leave the meeting does not
        // stop the logout.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    logoutUser(apiCallback);
                }

                @Override
                public void onFailed(final SessionError error) {
                    logoutUser(apiCallback);
                }
            });
        } else {
            logoutUser(apiCallback);
        }
    }

    private static void logoutUser(final ApiCallback apiCallback) {
        // Writes ChatClient's package-visible flag so that the session-timeout listeners are
        // hidden during this logout as well.
        ChatClient.isUnlinking = true;
        InteractorFactory.getInstance().makeMyProfileInteractor().logoutWithNotification(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "unlink: success");
                // On success the core SDK is cleaned up and the caller gets null. On error only
                // the converted code and message are reported, and cleanup is not run.
                ChatClientInternal.cleanupSdk();
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.e(TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errorCode, errorMsg);
                final int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }
        });
    }

    static void cleanupSdk() {
        Log.i(TAG, "cleanup() called");
        // Called by both ChatClient and localUnlink after a successful logout, passing true to
        // ApplicationDelegate.cleanup.
        ApplicationDelegate.getInstance().cleanup(true);
    }
}
