/*
 * Checks which ring screen RingManager opens for an incoming UserBinder. Each test builds a binder
 * with a fixed isUCMeet answer, calls startRing, and reads the next started intent from the
 * Robolectric application shadow. The intent's ring_type extra must be RingType.CALL when isUCMeet
 * returns true and RingType.MEET when it returns false.
 */
package meetring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An incoming meet or one-on-one call rings: RingManager opens the ring screen (Navigator's
 * activity 5), telling it whether a call or a meet rings.
 */
@RunWith(RobolectricTestRunner.class)
public class RingManagerTest {

    /**
     * Anonymous UserBinder whose only overridden method is isUCMeet, which returns the given flag.
     */
    private static UserBinder meet(final boolean call) {
        return new UserBinder() {
            @Override
            public boolean isUCMeet() {
                return call;
            }
        };
    }

    @Test
    public void incomingCallOpensTheRingScreenAsACall() {
        Application app = RuntimeEnvironment.getApplication();
        // Set again in each test because Robolectric gives every test a fresh application.
        ApplicationDelegate.getInstance().setApplication(app);

        RingManager.getInstance().startRing(meet(true));

        // getNextStartedActivity returns and removes the oldest recorded start, so it is null when
        // startRing opened nothing.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MeetRingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RingManager.RingType.CALL, intent.getSerializableExtra("ring_type"));
    }

    @Test
    public void incomingMeetRingsAsAMeet() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDelegate.getInstance().setApplication(app);

        RingManager.getInstance().startRing(meet(false));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(RingManager.RingType.MEET, intent.getSerializableExtra("ring_type"));
    }
}
