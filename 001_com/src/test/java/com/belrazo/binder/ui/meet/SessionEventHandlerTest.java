package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The meet's session events reach the meet screen's subscribers on MeetEventBus: locking the meet
 * posts 267 with the lock state, recording posts 1281 with the recording status.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEventHandlerTest {

    static class Subscriber {
        final List<MeetEventBus.SingleEvent> single = new ArrayList<>();
        final List<MeetEventBus.EmptyEvent> recording = new ArrayList<>();

        @Subscribe
        public void onSingle(MeetEventBus.SingleEvent event) {
            single.add(event);
        }

        @Subscribe
        public void onRecording(MeetEventBus.EmptyEvent event) {
            recording.add(event);
        }
    }

    @Test
    public void lockAndRecordingReachTheMeetScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDelegate.getInstance().setApplication(app);
        StandInServer.get().signIn("host@example.com", null);
        LiveMeetManager.createInst(app);

        final String[] started = new String[1];
        LiveMeetManager.getInst().startMeet("Planning", new ArrayList<String>(), new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                started[0] = meetId;
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                throw new AssertionError("start failed: " + errorCode + " " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started[0]);

        Subscriber subscriber = new Subscriber();
        MeetEventBus.register2(subscriber);
        try {
            LiveMeetManager.getInst().lockMeet(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, subscriber.single.size());
            assertEquals(267, subscriber.single.get(0).getType());
            assertEquals(Boolean.TRUE, subscriber.single.get(0).value);

            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, subscriber.recording.size());
            assertEquals(1281, subscriber.recording.get(0).getType());
            assertEquals(MxSession.RecordingStatus.Started, subscriber.recording.get(0).getPayload());
        } finally {
            MeetEventBus.unregister2(subscriber);
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
