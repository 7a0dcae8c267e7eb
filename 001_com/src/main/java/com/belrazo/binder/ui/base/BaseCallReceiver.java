/*
 * Turns telephony broadcasts into five abstract call callbacks. onReceive keeps the number from
 * outgoing-call broadcasts and maps the state string of phone-state broadcasts to a CALL_STATE
 * constant. onCallStateChanged compares that constant with the last state stored in static fields
 * to choose the callback. Subclasses supply the callbacks.
 */
package com.belrazo.binder.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone's call state broadcasts into call started, ended and missed events. The
 * state is static because the system makes a new receiver for every broadcast.
 */
public abstract class BaseCallReceiver extends BroadcastReceiver {

    /**
     * Starts at IDLE, so an IDLE broadcast that arrives before any call fires nothing.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    /**
     * Set by the outgoing-call broadcast or by ringing, and passed to every later callback of that
     * call.
     */
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        // An outgoing call only records the dialed number here. Its OFFHOOK state arrives in a
        // separate phone-state broadcast, which then reports this saved number.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Any other state string, including a missing extra, is treated as IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }
        onCallStateChanged(context, state, number);
    }

    /**
     * Ringing starts an incoming call; off-hook without ringing first is an outgoing call; idle
     * after ringing alone is a missed call.
     */
    protected void onCallStateChanged(Context context, int state, String number) {
        // A repeated broadcast of the same state is dropped, so each transition fires at most one
        // callback.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK right after RINGING means an incoming call was answered. No callback
                // fires, isIncoming stays true and the start time remains the ringing time. For
                // example, RINGING, then OFFHOOK, then IDLE gives onIncomingCallStarted followed
                // by onIncomingCallEnded.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Going from IDLE to OFFHOOK to IDLE gives onOutgoingCallStarted and then
                // onOutgoingCallEnded, because isIncoming was set to false on OFFHOOK.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
            default:
                break;
        }
        // lastState is updated only after the switch, so each branch above still sees the previous
        // state.
        lastState = state;
    }

    protected abstract void onIncomingCallStarted(Context context, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context context, String number, Date start);

    protected abstract void onIncomingCallEnded(Context context, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context context, String number, Date start, Date end);

    protected abstract void onMissedCall(Context context, String number, Date start);
}
