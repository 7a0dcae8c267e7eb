/*
 * Checks that DialInPresenterImpl shows the live meet's id and the user's participant number, and
 * that it starts an ACTION_CALL only after the view grants call permission. startMeet links a
 * ChatClient with a token and starts a meet, idling the main looper after each asynchronous step
 * so results are set before they are read. Because the meet outlives each test, tearDown ends it.
 * The second test ends the meet while the dial-in screen is still open and checks that dialing
 * still works once the roster is gone.
 */
package ui.dialin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.meet.model.MeetSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialInPresenterImplTest {

    /**
     * Records the meet id and participant number it is shown, and grants call permission only when
     * allowCall is set; while allowCall is false the callback is never answered, so no call can
     * start.
     */
    private static class View implements DialInView {
        String meetId;
        String participant;
        boolean allowCall;

        @Override
        public void setLocationNumber(String location, String number) {
        }

        @Override
        public void setMeetId(String meetId) {
            this.meetId = meetId;
        }

        @Override
        public void setParticipantNumber(String num) {
            participant = num;
        }

        @Override
        public void requestCallPermission(ApiCallback callback) {
            if (allowCall) {
                callback.onCompleted(null);
            }
        }

        @Override
        public Context getContext() {
            // Returns the Robolectric application, where the tests look for the started call
            // activity.
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
        }
    }

    /**
     * Stores the result so it can be read after idle; any error fails the test.
     */
    private static class Answer<T> implements com.belrazo.sdk.common.ApiCallback<T> {
        T result;

        @Override
        public void onCompleted(T result) {
            this.result = result;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            throw new AssertionError(errorMsg);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and starts a meet, as the host's meet button does. */
    private static void startMeet() {
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
        Answer<ChatClientDelegate> link = new Answer<>();
        ChatClient.linkWithAccessToken("token-1", link);
        // link.result is read only after idle, which runs any completion posted to the main
        // looper.
        idle();
        Answer<MeetSession> started = new Answer<>();
        link.result.createMeetRepo().startMeetWithTopic("Standup", started);
        idle();
        // A null result means no meet started, and the tests would then have no meet id to check.
        assertNotNull(started.result);
    }

    /** Ends the meet: the meet manager lives for the whole process. */
    @After
    public void tearDown() {
        LiveMeetManager.getInst().leaveOrEndMeet(true, null);
        idle();
    }

    @Test
    public void choosingANumberDialsTheMeetOnceAllowed() {
        startMeet();
        String meetId = LiveMeetManager.getInst().getMeetId();
        assertNotNull(meetId);
        // Kept as Object because it is only compared as text and inserted into the expected dial
        // string.
        Object participant = LiveMeetManager.getInst().getMyRoster().getParticipantNum();

        View view = new View();
        DialInPresenterImpl presenter = new DialInPresenterImpl();
        presenter.onViewCreate(view);
        assertEquals(meetId, view.meetId);
        assertEquals(String.valueOf(participant), view.participant);

        Application app = RuntimeEnvironment.getApplication();
        presenter.onSelectPhoneNumber("+15550100");
        // allowCall is still false, so the permission callback never runs and no activity has
        // started.
        assertNull("no call before the permission", shadowOf(app).getNextStartedActivity());

        view.allowCall = true;
        presenter.onSelectPhoneNumber("+15550100");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Commas are dial pauses and %23 is the encoded #; for meet id 123 and participant 45 the
        // data would be tel:+15550100,,,123%23,,45%23.
        assertEquals("tel:+15550100,,," + meetId + "%23,," + participant + "%23", call.getDataString());
    }

    /** The meet ends while the dial-in screen is open: a number chosen then still dials. */
    @Test
    public void choosingANumberAfterTheMeetEndedStillDials() {
        startMeet();
        View view = new View();
        view.allowCall = true;
        DialInPresenterImpl presenter = new DialInPresenterImpl();
        presenter.onViewCreate(view);
        LiveMeetManager.getInst().leaveOrEndMeet(true, null);
        idle();
        // A null roster confirms the meet is over before the number is chosen.
        assertNull(LiveMeetManager.getInst().getMyRoster());

        presenter.onSelectPhoneNumber("+15550100");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only the prefix is checked, because the part after it depends on what the presenter kept
        // once the meet ended.
        assertTrue(call.getDataString(), call.getDataString().startsWith("tel:+15550100,,,"));
    }
}
