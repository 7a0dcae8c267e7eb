/*
 * Checks linking the SDK through ChatClient. Each test resets StandInServer, initializes the
 * client with the Robolectric application and sets a domain, then links with an access token. It
 * drains the main looper so the callback has run before asserting. A non-empty token must give a
 * delegate that can make a chat repo and must leave the client linked; an empty token must give an
 * error code and no delegate.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the host's own application: ChatClient.initialize is what a host calls
@Config(application = Application.class)
public class ChatClientLinkTest {

    /**
     * Records whichever callback fires. errorCode stays null unless onError runs, so a null check
     * tells success from failure.
     */
    private static class Answer<T> implements ApiCallback<T> {
        T result;
        Integer errorCode;

        @Override
        public void onCompleted(T result) {
            this.result = result;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
        }
    }

    @Before
    public void setUp() {
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
    }

    @Test
    public void linkingWithATokenGivesTheDelegate() {
        Answer<ChatClientDelegate> answer = new Answer<>();
        ChatClient.linkWithAccessToken("token-1", answer);
        // Runs the work posted to the main looper, so a callback delivered there has fired before
        // the asserts read the answer.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(answer.errorCode);
        assertNotNull(answer.result);
        assertTrue(ChatClient.isLinked());
        assertNotNull(answer.result.createChatRepo());
    }

    @Test
    public void anEmptyTokenIsRefused() {
        Answer<ChatClientDelegate> answer = new Answer<>();
        ChatClient.linkWithAccessToken("", answer);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(answer.result);
        assertNotNull(answer.errorCode);
        assertEquals(false, ChatClient.isLinked());
    }
}
