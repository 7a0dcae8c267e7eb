/*
 * Checks BinderUtil.showBizGroupInvitationIfNeeded for a user linked to org1. An invitation from
 * org2 opens an MXAlertDialog whose extras mention the inviting org's name, while one from org1
 * opens nothing. setUp resets StandInServer, links the user through ChatClient, idles the main
 * looper so the link finishes, and then drains the activities the link started, so each test sees
 * only what the call under test opened.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An invitation to another org, for a user who is already in one, is declined with an alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizGroupInvitationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.get().reset();
        ChatClient.initialize(app);
        ChatClient.setupDomain("chat.example.test", null, null, null);
        // onError throws, so a failed link stops the test in setUp instead of showing up later as
        // a missing or wrong alert.
        ChatClient.linkWithUniqueId("ann", "org1", "device-1", null, new ApiCallback<ChatClientDelegate>() {
            @Override
            public void onCompleted(ChatClientDelegate result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        // Idling lets the link complete on the main looper before the queue of started activities
        // is emptied.
        shadowOf(Looper.getMainLooper()).idle();
        // what the link itself opened
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void anotherOrgsInvitationIsDeclinedWithAnAlert() {
        BinderUtil.showBizGroupInvitationIfNeeded(app, "org2", "Acme");
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNotNull(alert);
        assertEquals(MXAlertDialog.class.getName(), alert.getComponent().getClassName());
        // The whole extras string is searched, so the check holds whichever extra carries the org
        // name.
        String message = alert.getExtras().toString();
        assertTrue(message, message.contains("Acme"));
    }

    @Test
    public void theUsersOwnOrgShowsNothing() {
        BinderUtil.showBizGroupInvitationIfNeeded(app, "org1", "Home org");
        // For the user's own org id, no activity is started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
