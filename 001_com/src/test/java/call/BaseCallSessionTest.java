/*
 * CountingSession gives BaseCallSession empty or null hooks, counts onSessionEnded calls and
 * exposes notifyMeetStarted through startNotice. Each test feeds onMeetEvent SingleEvent codes,
 * then reads sessionEnded or isInCall. isInCall serves as the probe for whether a start notice is
 * still pending, true while it waits and false once it has run.
 */
package call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.sdk.meet.model.Meet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.state.CallState;

/**
 * The call sessions hear the meet's session events as MeetEventBus single events: 257 ends the
 * session, 265/264 bracket a reconnect, during which a start notice waits.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseCallSessionTest {

    /** The least a session needs to be concrete; it counts the hooks the base class calls. */
    static class CountingSession extends BaseCallSession {
        /**
         * Incremented on each onSessionEnded call, so the tests can require exactly one or none.
         */
        int sessionEnded;

        CountingSession() {
            super(null);
        }

        @Override
        protected void onKeepAlive() {
        }

        @Override
        public void onSessionEnded() {
            sessionEnded++;
        }

        @Override
        public CallState getCallState() {
            return null;
        }

        @Override
        public Meet getMeet() {
            return null;
        }

        @Override
        public void sendDtmf(char c) {
        }

        @Override
        public void onEvent(Object o) {
        }

        void startNotice() {
            // Makes the base class's protected notifyMeetStarted callable from the tests.
            notifyMeetStarted();
        }
    }

    @Test
    public void sessionEndedEventReachesTheSession() {
        CountingSession session = new CountingSession();

        session.onMeetEvent(new MeetEventBus.SingleEvent(257));

        // One 257 event must end the session exactly once.
        assertEquals(1, session.sessionEnded);
    }

    @Test
    public void startNoticeWaitsForTheReconnectToFinish() {
        CountingSession session = new CountingSession();

        session.onMeetEvent(new MeetEventBus.SingleEvent(265));
        session.startNotice();
        // The notice given during the reconnect is held back, and isInCall reports true meanwhile.
        assertTrue("the notice is deferred while reconnecting", session.isInCall());

        session.onMeetEvent(new MeetEventBus.SingleEvent(264));
        // 264 ends the reconnect and runs the held notice, so isInCall turns false.
        assertFalse("the deferred notice runs once reconnected", session.isInCall());
    }

    @Test
    public void unrelatedEventsAreIgnored() {
        CountingSession session = new CountingSession();

        // 267 neither ends the session nor starts a reconnect, so the notice right after is not
        // held and isInCall stays false.
        session.onMeetEvent(new MeetEventBus.SingleEvent(267));
        session.startNotice();

        assertEquals(0, session.sessionEnded);
        assertFalse(session.isInCall());
    }
}
