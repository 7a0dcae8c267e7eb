/*
 * Drives the whole app under Robolectric. Each test boots the app for a fresh token and sets up a
 * binder shared with a colleague through UserSteps. It then starts a meet through startMeet, run
 * under UserSteps.asMember for the colleague, or directly for the user's own meet. The ring screen
 * is picked up from the started activities and checked through its visible texts and its Accept
 * button. Whether the user joined is read from LiveMeetManager's static state.
 */
package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import todo.UserSteps;

/**
 * A meet that another member starts in a binder shared with the user rings: the ring screen
 * opens once, naming the meet, and Accept joins the meet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class MeetRingTest {

    /** Microphone, camera and location allowed before. */
    @Before
    public void allow() {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The member starts a meet now in the binder, as its meet-now does. */
    private static void startMeet(final String topic, final String binderId) {
        // The config carries only the topic, which the ring screen must show, and the binder the
        // meet belongs to.
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = binderId;
        // Both callback methods are empty, so nothing here waits on the outcome. The tests see the
        // meet only through the screens it starts and through LiveMeetManager and
        // MxSessionManager.
        MxSessionManager.getInstance().joinSessionWithAccountForApp(RuntimeEnvironment.getApplication(), null, null,
                config, null, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl result) {
                    }

                    @Override
                    public void onFailed(SessionError error) {
                    }
                });
    }

    @Test
    public void aMeetAnotherMemberStartsInASharedBinderRingsAndAcceptJoinsIt() throws Exception {
        String token = UserSteps.newToken();
        StartHost.boot(token);
        final String colleague = "colleague-" + token;
        final String team = UserSteps.sharedBinder(colleague, token, "Team", false);

        // Starting the meet under the colleague makes it, for the signed-in user, another member's
        // meet in a binder they share.
        UserSteps.asMember(colleague, token, () -> startMeet("Standup", team));

        ActivityController<? extends Activity> ringScreen = UserSteps.openStarted();
        Activity ring = ringScreen.get();
        assertTrue(String.valueOf(ring), ring instanceof MeetRingActivity);
        // One ring for the meet, though its invitation is followed by updates.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Texts are gathered from the whole window so both the topic given to startMeet and the
        // localised Accept label can be found.
        List<String> texts = StartHost.visibleTexts(ring.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Standup"));
        assertTrue(texts.toString(), texts.contains(ring.getString(R.string.Accept)));
        // The picture is only written out; nothing asserts on it.
        StartHost.writePicture(ring, "/tmp/meet-ring.png");

        ring.findViewById(R.id.btn_accept).performClick();
        // Idling runs the work the click posted before the started meet screen is looked up.
        UserSteps.idle();

        Activity meet = StartHost.followStarted();
        assertTrue(String.valueOf(meet), meet instanceof MeetActivity);
        // Accepting finishes the ring screen as it hands over to the meet screen.
        assertTrue(ring.isFinishing());
        UserSteps.close(ringScreen);
        assertTrue(LiveMeetManager.isMeetInProgress());
        // The count of 2 is the colleague who started the meet plus the user who accepted.
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());
    }

    /** The member ends the meet before the user answers: the ring screen goes. */
    @Test
    public void aRingStopsWhenTheMeetEndsBeforeItIsAnswered() throws Exception {
        String token = UserSteps.newToken();
        StartHost.boot(token);
        final String colleague = "colleague-" + token;
        final String team = UserSteps.sharedBinder(colleague, token, "Team", false);
        UserSteps.asMember(colleague, token, () -> startMeet("Standup", team));
        // The session is captured while it is the colleague's fresh meet, so the later
        // forceEndSession acts on that meet.
        final MxSessionCoreImpl started = MxSessionManager.getInstance().getActiveSession();
        ActivityController<? extends Activity> ringScreen = UserSteps.openStarted();
        assertFalse(ringScreen.get().isFinishing());

        // The end also goes through the colleague, so it reaches the user as another member's
        // action.
        UserSteps.asMember(colleague, token, () -> started.forceEndSession(null));

        // The check follows the end call directly, with no idle step of its own.
        assertTrue(ringScreen.get().isFinishing());
        UserSteps.close(ringScreen);
    }

    @Test
    public void theUsersOwnMeetInTheBinderDoesNotRing() throws Exception {
        String token = UserSteps.newToken();
        StartHost.boot(token);
        String team = UserSteps.sharedBinder("colleague-" + token, token, "Team", false);
        // No meet is running beforehand, so any screen started afterwards could only come from
        // this meet.
        assertFalse(LiveMeetManager.isMeetInProgress());

        // Called outside asMember, so the meet is the signed-in user's own.
        startMeet("Mine", team);
        UserSteps.idle();

        // null means no activity was started at all, ring screen or other.
        assertNull(StartHost.followStarted());
    }
}
