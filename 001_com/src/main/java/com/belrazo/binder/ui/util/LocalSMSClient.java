package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

/**
 * Hands SMS text to another app through intents. The path taken depends on the API level and on
 * whether a number is given.
 */
public class LocalSMSClient {
    private static final String TAG = "LocalSMSClient";

    /**
     * Send SMS via local SMS client
     *
     * @param context Context to start local SMS client
     * @param content content of SMS
     */
    public static void send(final Context context, String content) {
        // With no number, send() takes the plain-text share path on KitKat and later.
        send(context, content, null);
    }

    /**
     * Send SMS via local SMS client
     *
     * @param context Context to start local SMS client
     * @param content content of SMS
     * @param phoneNumber SMS phone number
     */
    public static void send(final Context context, String content, String phoneNumber) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("sms_body", content);
            } else {
                String smsPackageName = null;
                // Share as plain text, preferring the default SMS app when there is one
                smsPackageName = Telephony.Sms.getDefaultSmsPackage(ApplicationDelegate.getContext());
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);

                if (smsPackageName != null) {
                    intent.setPackage(smsPackageName);
                }
            }
        } else {
            // Before KitKat the legacy mms-sms intent type is used.
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sms_body", content);
                intent.setType("vnd.android-dir/mms-sms");

                if (!TextUtils.isEmpty(phoneNumber)) {
                    intent.setData(Uri.parse("sms:" + phoneNumber));
                    intent.putExtra("address", phoneNumber);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "LocalSMSClient", "send()", e);
            }
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing handler is only logged.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "LocalSMSClient", "send()", e);
            }
        }
    }

    /**
     * Always builds the legacy VIEW intent, whatever the API level. A missing handler is only
     * logged.
     */
    public static void sendSMSTo(Context context, String content, String phoneNo) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("address", phoneNo);
            intent.putExtra("sms_body", content);
            intent.setData(Uri.parse("sms:" + phoneNo));
            intent.setType("vnd.android-dir/mms-sms");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "LocalSMSClient", "send()", e);
        }
    }
}
