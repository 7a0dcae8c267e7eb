/*
 * Walks a one-to-one audio call from a private chat. The test boots as a new user, shares a binder
 * with a colleague, opens that chat and chooses meet now from the call popup. It checks that the
 * call screen hosts AudioCallFragment with a live call session and shows Calling. The colleague
 * then joins the same session under their own account and starts VoIP audio. After that the screen
 * must show a zero timer and a disabled keypad, and its voice button must toggle its description
 * between muted and unmuted.
 */
package com.belrazo.binder.ui.call.mxaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import todo.UserSteps;

/**
 * A 1:1 call from a private chat: the chat's call button, then its call entry, opens the call
 * screen calling the other member; once they answer, Audio mutes and unmutes the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class AudioCallTest {

    /** Microphone, camera and location allowed before. */
    @Before
    public void allow() {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theCallButtonOfAPrivateChatCallsTheOtherMember() throws Exception {
        // The colleague's name is built from the token, so each token gives a distinct pair of
        // users.
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        String colleague = "colleague-" + token;
        UserSteps.sharedBinder(colleague, token, "", true);

        Activity chat = UserSteps.openBinder(main, colleague);
        // Opens the popup from the chat's call button and picks its meet-now item.
        UserSteps.tapPopupItem(chat, R.id.btn_call, R.id.item_meet_now);

        Activity call = StartHost.followStarted();
        assertTrue(String.valueOf(call), call instanceof MeetActivity);
        assertTrue(((MeetActivity) call).getSupportFragmentManager().findFragmentById(R.id.meet_fragment_container)
                instanceof AudioCallFragment);
        // The meet manager must report a call in progress, and the audio call manager must hold
        // its session.
        assertTrue(LiveMeetManager.getInst().isInCall());
        assertNotNull(MXAudioCallManager.getInstance().getCallSession());
        List<String> texts = StartHost.visibleTexts(call.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(colleague));
        assertTrue(texts.toString(), texts.contains(call.getString(R.string.Calling_)));
        StartHost.writePicture(call, "/tmp/call-audio.png");

        // The called member joins the call and its audio from their device: the call connects.
        MxSessionProvider.MxSessionConfig answer = new MxSessionProvider.MxSessionConfig();
        // The answering side joins by the meet id that the caller's manager holds, so both ends
        // share one session.
        answer.sessionId = LiveMeetManager.getInst().getMeetId();
        // The join runs as the colleague; once it is joined, VoIP audio is started, and a failed
        // join throws so the test fails.
        UserSteps.asMember(colleague, token, () -> MxSessionManager.getInstance().joinSessionWithAccountForApp(
                RuntimeEnvironment.getApplication(), null, null, answer, null, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        session.joinAudioWithVoip(false, null, null);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        throw new AssertionError(error.getErrorMessage());
                    }
                }));
        UserSteps.idle(3);
        texts = StartHost.visibleTexts(call.getWindow().getDecorView());
        // A connected call shows its timer at 00:00 and no longer shows the Calling text.
        assertTrue(texts.toString(), texts.contains("00:00") && !texts.contains(call.getString(R.string.Calling_)));
        // A VoIP call sends no tones: its keypad stays off.
        assertFalse(call.findViewById(R.id.btn_keypad).isEnabled());
        StartHost.writePicture(call, "/tmp/call-audio-connected.png");

        // Audio mutes the user and unmutes them again; the button tells which.
        UserSteps.tap(call, R.id.btn_voice);
        UserSteps.idle(3);
        assertEquals("muted", call.findViewById(R.id.btn_voice).getContentDescription());
        UserSteps.tap(call, R.id.btn_voice);
        UserSteps.idle(3);
        assertEquals("unmuted", call.findViewById(R.id.btn_voice).getContentDescription());
    }
}
