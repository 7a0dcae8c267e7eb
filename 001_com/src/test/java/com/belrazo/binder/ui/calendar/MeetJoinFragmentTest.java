/*
 * Walks the meet-now path. StandInServer is reset and signed in, the chat client is set up for a
 * test domain, and audio and camera are granted. The test pushes MeetJoinFragment onto an
 * MXStackActivity, taps its Start button, and follows the started intent to MeetActivity to check
 * its control fragment. It then ends the meet through the confirm dialog. The main looper is
 * drained after each action, before anything is asserted.
 */
package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.binder.ui.meet.MeetControlFragment;
import com.belrazo.sdk.ChatClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Meet now: the join screen in start mode starts a meet and opens the meet screen with its
 * controls; ending it there closes the meet and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MeetJoinFragmentTest.QuietHud.class,
        instrumentedPackages = "com.belrazo.binder.ui.common")
public class MeetJoinFragmentTest {

    /** The host's framework lacks the spinner drawable the HUD's ProgressBar loads. */
    @Implements(MXProgressHUD.class)
    public static class QuietHud {
        /**
         * Replaces the static show with a no-op, so starting the meet never builds the HUD's view.
         */
        @Implementation
        protected static void show(Context context, String message, boolean cancelable) {
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before each test so no meet or sign-in from an earlier test carries over; the
        // client is initialized and pointed at its domain before sign-in.
        StandInServer.get().reset();
        ChatClient.initialize(app);
        ChatClient.setupDomain("chat.example.test", null, null, null);
        StandInServer.get().signIn("host@example.com", null);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * The theme is set on the not-yet-created activity, so it is already in place when setup runs
     * onCreate and inflates the AppCompat layouts; setup runs the lifecycle through resume, and
     * the looper is drained afterwards.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void meetNowOpensTheMeetScreenAndEndingClosesIt() {
        // A plain activity serves only as the starting context; the intent that Navigator starts
        // is read from its shadow and opened.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        Navigator.navigateToStack(host, MeetJoinFragment.class, args);
        MXStackActivity stack = open(MXStackActivity.class, shadowOf(host).getNextStartedActivity());
        Fragment top = stack.getTopFragment();
        assertTrue(top instanceof MeetJoinFragment);

        // The Start button lives in the stack activity's action bar, not in the fragment's own
        // view.
        View start = stack.getActionBarView().findViewById(R.id.btn_right_text);
        assertNotNull("the Start button", start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LiveMeetManager.isMeetInProgress());
        // The meet screen's intent is read from the application's shadow, and it must name
        // MeetActivity.
        Intent meetIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the meet screen is opened", meetIntent);
        assertEquals(MeetActivity.class.getName(), meetIntent.getComponent().getClassName());

        MeetActivity meet = open(MeetActivity.class, meetIntent);
        // The controls are hosted in meet_fragment_container; the found fragment is printed if the
        // check fails.
        Fragment controls = meet.getSupportFragmentManager().findFragmentById(R.id.meet_fragment_container);
        assertTrue(String.valueOf(controls), controls instanceof MeetControlFragment);
        assertFalse(meet.isFinishing());

        meet.findViewById(R.id.btn_end_meet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending asks for confirmation first; the latest dialog is the AppCompat AlertDialog, and
        // its positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("ending asks first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LiveMeetManager.isMeetInProgress());
        // The meet screen is its task's root here, so closing it clears the task.
        Intent exit = shadowOf(meet).getNextStartedActivity();
        // Either the meet screen is finishing or it has started an activity whose class name ends
        // in ExitActivity; both count as the screen closing.
        assertTrue(String.valueOf(exit), meet.isFinishing()
                || exit != null && exit.getComponent().getClassName().endsWith("ExitActivity"));
    }
}
