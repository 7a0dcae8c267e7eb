/*
 * Tests the meet event bus with one recording subscriber whose two Otto @Subscribe methods each
 * append what they receive to their own list, so the list sizes show which handler a post reached.
 * Each test registers that subscriber on the static MeetEventBus, posts, and reads the lists right
 * away. Because the bus is static and outlives a single test, every test leaves the subscriber
 * unregistered when it ends.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The meet's posters and subscribers share the bus's event classes: a roster event reaches the
 * roster handlers only, with the roster and its extra flag, and repeated (un)registering is safe.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetEventBusTest {

    static class Subscriber {
        final List<MeetEventBus.RosterEvent> rosterEvents = new ArrayList<>();
        final List<MeetEventBus.SingleEvent> singleEvents = new ArrayList<>();

        @Subscribe
        public void onRosterEvent(MeetEventBus.RosterEvent event) {
            rosterEvents.add(event);
        }

        @Subscribe
        public void onSingleEvent(MeetEventBus.SingleEvent event) {
            singleEvents.add(event);
        }
    }

    @Test
    public void rosterEventReachesOnlyRosterHandlers() {
        Subscriber subscriber = new Subscriber();
        MeetEventBus.register(subscriber);
        try {
            SessionRoster roster = new SessionRoster();
            // 1025 is only a type code carried by the event; the test checks that getType returns
            // it unchanged.
            MeetEventBus.RosterEvent event = new MeetEventBus.RosterEvent(1025);
            event.roster = roster;
            event.extra = Boolean.TRUE;
            // The assertions follow the post with no waiting, so delivery has to happen inside
            // this call.
            MeetEventBus.post(event);

            assertEquals(1, subscriber.rosterEvents.size());
            assertEquals(1025, subscriber.rosterEvents.get(0).getType());
            // assertSame checks that the delivered event holds the very roster object set above,
            // not an equal one.
            assertSame(roster, subscriber.rosterEvents.get(0).roster);
            assertSame(Boolean.TRUE, subscriber.rosterEvents.get(0).extra);
            assertEquals(0, subscriber.singleEvents.size());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the shared bus for later tests.
            MeetEventBus.unregister(subscriber);
        }
    }

    @Test
    public void repeatedRegisteringDeliversOnceAndUnregisteringStopsDelivery() {
        Subscriber subscriber = new Subscriber();
        MeetEventBus.register(subscriber);
        // A second register of the same object is expected to change nothing, so one post still
        // yields exactly one delivery.
        MeetEventBus.register(subscriber);

        MeetEventBus.post(new MeetEventBus.SingleEvent(257));
        assertEquals(1, subscriber.singleEvents.size());

        MeetEventBus.unregister(subscriber);
        // The second unregister must not throw, and the post after it must leave the count at 1.
        MeetEventBus.unregister(subscriber);
        MeetEventBus.post(new MeetEventBus.SingleEvent(257));
        assertEquals(1, subscriber.singleEvents.size());
    }
}
