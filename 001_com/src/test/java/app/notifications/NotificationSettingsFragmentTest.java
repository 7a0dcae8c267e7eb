/*
 * Seeds the signed-in account's binder, meet and email notification settings through the profile
 * interactor, then attaches the settings fragment to a bare activity and checks that each switch
 * reflects its seeded value. Tapping every switch is then checked by reading the changed values
 * back from the current user.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account's notification settings: each switch shows the account's setting and a tap
 * changes it (binder and meet levels 0 on / 20 off, email on or off).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    /**
     * Clicks the switch and drains the main looper so any work posted by the click runs before the
     * caller looks at state.
     */
    private static SwitchCompat tap(View root, int id) {
        SwitchCompat s = root.findViewById(id);
        s.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    @Test
    public void switchesShowAndChangeTheAccountSettings() {
        // Starts from a reset server with one signed-in account, so the settings below apply to
        // that account.
        StandInServer.get().reset();
        StandInServer.get().signIn("alice", "org1");
        // Binder level 0 and email true should show as checked and meet level 20 as unchecked;
        // with null callbacks the calls are not awaited one by one, and the looper idle below
        // drains them.
        MyProfileInteractorImpl.getInstance().setBinderNotificationLevel(0, null);
        MyProfileInteractorImpl.getInstance().setMeetNotificationLevel(20, null);
        MyProfileInteractorImpl.getInstance().setEmailNotificationEnabled(true, null);
        shadowOf(Looper.getMainLooper()).idle();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertTrue(((SwitchCompat) root.findViewById(R.id.switch_binder)).isChecked());
        assertFalse(((SwitchCompat) root.findViewById(R.id.switch_meet)).isChecked());
        assertTrue(((SwitchCompat) root.findViewById(R.id.switch_email)).isChecked());

        // Each tap inverts one setting: binder goes from 0 to 20, meet from 20 to 0, and email
        // from on to off.
        tap(root, R.id.switch_binder);
        tap(root, R.id.switch_meet);
        tap(root, R.id.switch_email);

        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        assertEquals(20, me.getBinderNotificationLevel());
        assertEquals(0, me.getMeetNotificationLevel());
        assertFalse(me.isEmailNotificationsEnabled());
    }
}
