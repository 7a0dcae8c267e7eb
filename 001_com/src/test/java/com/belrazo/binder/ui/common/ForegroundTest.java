/*
 * Drives Foreground's app-wide foreground/background state with real activity lifecycles. A pause
 * counts as going to the background only if no activity resumes within Foreground.CHECK_DELAY. So
 * after each pause the test advances the main looper by twice that delay, and it counts listener
 * calls in a two-slot array.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForegroundTest {

    @Test
    public void goesToTheBackgroundOnlyWhenNoScreenResumesSoon() {
        Foreground foreground = Foreground.init(RuntimeEnvironment.getApplication());
        // Slot 0 counts onBecameForeground calls, slot 1 counts onBecameBackground calls.
        final int[] became = {0, 0};
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                became[0]++;
            }

            @Override
            public void onBecameBackground() {
                became[1]++;
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foreground.isForeground());

        // moving to another screen is no trip to the background
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Idling for twice the delay lets any pending check run. Because the second activity
        // resumed in between, the state stays foreground and no background call is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Foreground.CHECK_DELAY * 2));
        assertTrue(foreground.isForeground());
        assertEquals(0, became[1]);

        second.pause();
        // This time nothing resumes, so the delayed check flips the state and the background count
        // becomes 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Foreground.CHECK_DELAY * 2));
        assertFalse(foreground.isForeground());
        assertEquals(1, became[1]);

        // and back again
        second.resume();
        // Resuming reports foreground at once, without waiting for the delay. The count is 1 even
        // though the first activity also resumed, so only a resume after a background state
        // notifies listeners.
        assertTrue(foreground.isForeground());
        assertEquals(1, became[0]);
    }
}
