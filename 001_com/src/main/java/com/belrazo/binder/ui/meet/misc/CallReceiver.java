/*
 * Pauses a live meeting's VoIP audio while a phone call is active and restores it afterwards.
 * Incoming and outgoing call starts both go through onCallStarted, which saves and leaves VoIP and
 * mutes meeting voice. Call ends and missed calls go through onCallEnded. A static flag records
 * that VoIP was left, so audio is restored only after a matching start, and only while a meeting
 * manager instance exists.
 */
package com.belrazo.binder.ui.meet.misc;

import android.content.Context;

import com.belrazo.binder.ui.base.BaseCallReceiver;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.Date;

public class CallReceiver extends BaseCallReceiver {

    private static final String TAG = "CallReceiver";

    /**
     * Static so that every instance of this receiver sees the same value.
     */
    private static boolean voipLeft = false;

    private void onCallStarted() {
        Log.i(TAG, "callStarted");
        if (LiveMeetManager.getInst() != null) {
            voipLeft = true;
            LiveMeetManager.postMeetLog("CallReceiver callStarted");
            LiveMeetManager.getInst().saveAndLeaveVoip();
            LiveMeetManager.getInst().disableVoiceInMeeting();
        }
    }

    private void onCallEnded() {
        Log.i(TAG, "callEnded: isVoipLeft={}", voipLeft);
        // A missed call with no earlier start finds the flag false, so nothing is restored.
        if (LiveMeetManager.getInst() != null && voipLeft) {
            // The flag is cleared before restoring, so a second end event cannot restore VoIP
            // twice.
            voipLeft = false;
            LiveMeetManager.postMeetLog("CallReceiver callEnded");
            LiveMeetManager.getInst().restoreVoip();
            LiveMeetManager.getInst().enableVoiceInMeeting();
        }
    }

    @Override
    protected void onIncomingCallStarted(Context context, String number, Date start) {
        onCallStarted();
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, Date start) {
        onCallStarted();
    }

    @Override
    protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
        Log.i(TAG, "onIncomingCallEnded");
        onCallEnded();
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, Date start, Date end) {
        Log.i(TAG, "onOutgoingCallEnded");
        onCallEnded();
    }

    @Override
    protected void onMissedCall(Context context, String number, Date start) {
        Log.i(TAG, "onMissedCall");
        onCallEnded();
    }
}
