package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.util.Log;

/**
 * The launcher. Links with the access token, or the unique id and org id, that it is started
 * with, then opens the main screen. A link that fails shows the SDK's error and stays here.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_UNIQUE_ID = "unique_id";
    public static final String EXTRA_ORG_ID = "org_id";

    /**
     * Rings for the meets that others start in the user's binders; one for the process, made
     * anew each time the launcher opens the main screen.
     */
    private static MeetRingController ringController;

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        statusView = findViewById(R.id.login_status);
        Intent intent = getIntent();
        String uniqueId = intent.getStringExtra(EXTRA_UNIQUE_ID);
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        // Opened again without a user (from the home screen), the linked user goes on; a token or
        // unique id signs that user in, the SDK signing the linked one out first.
        if (ChatClient.isLinked() && TextUtils.isEmpty(uniqueId) && TextUtils.isEmpty(token)) {
            openMainScreen();
            return;
        }
        ApiCallback<ChatClientDelegate> callback = new ApiCallback<ChatClientDelegate>() {
            @Override
            public void onCompleted(ChatClientDelegate delegate) {
                openMainScreen();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "link failed: {} {}", errorCode, errorMsg);
                statusView.setText(getString(R.string.login_failed, errorMsg));
            }
        };
        statusView.setText(R.string.login_linking);
        if (!TextUtils.isEmpty(uniqueId)) {
            String orgId = intent.getStringExtra(EXTRA_ORG_ID);
            ChatClient.linkWithUniqueId(uniqueId, orgId == null ? "" : orgId, getPackageName(), null, callback);
        } else {
            ChatClient.linkWithAccessToken(token == null ? "" : token, callback);
        }
    }

    private void openMainScreen() {
        // As an app on the SDK does once linked: the ring screen opens for a meet someone else
        // starts, and accepting joins it.
        if (ringController != null) {
            ringController.cleanup();
        }
        ringController = ChatClient.getClientDelegate().createMeetRingController();
        ringController.setMeetRingEnabled(true);
        startActivity(MainActivity.toMainActivityIntent(this, null));
        finish();
    }
}
