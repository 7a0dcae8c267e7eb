package com.belrazo.binder.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.util.Log;

/**
 * The target of a tap on a posted notification. It has no screen of its own: it hands the
 * notification's extras on, opening the binder (at the feed, when the notification names one) or
 * routing the push by its action key, and closes once the screen it opened covers it.
 */
public class MXRemoteNotificationActivity extends MXActivity {

    private static final String TAG = "MXRemoteNotificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already handed its notification on, and one that the base
        // class closes (the SDK is not set up) has nothing to hand it to.
        if (savedInstanceState == null && !isFinishing()) {
            handleNotification(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotification(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen opened from the notification (or the one the user went to) now shows.
        finish();
    }

    private void handleNotification(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            Log.w(TAG, "handleNotification(), no extras");
            finish();
            return;
        }
        String binderId = intent.getStringExtra("binder_id");
        if (!TextUtils.isEmpty(binderId)) {
            // A binder message notification carries the binder and, as text, the sequence of the
            // feed that the binder screen reads as a long.
            Bundle extras = null;
            String sequence = intent.getStringExtra("feed_sequence");
            if (!TextUtils.isEmpty(sequence)) {
                try {
                    long feedSequence = Long.parseLong(sequence.trim());
                    extras = new Bundle();
                    extras.putString("type", "feed");
                    extras.putLong("feed_sequence", feedSequence);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "handleNotification(), bad feed sequence: " + sequence);
                }
            }
            MXNotificationHandler.openBinder(this, binderId, extras);
        } else if (!MXNotificationHelper.processMXNotification(this, intent)) {
            finish();
        }
    }
}
