/*
 * Follows Navigator.navigateToStack from a bare host activity into MXStackActivity. The intent the
 * host starts must name MXStackActivity. Replaying it builds the stack activity, whose top
 * fragment is expected to be the requested BBCodePreviewFragment with the caller's extras as its
 * arguments. Back on that single-fragment stack is expected to finish the activity.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.sdk.ChatClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the host's own application: ChatClient.initialize is what a host calls
@Config(application = Application.class)
public class MXStackActivityTest {

    /**
     * Runs before each test: clears server state, then initializes the client and sets up a
     * domain, which is the state the stack activity runs under.
     */
    @Before
    public void setUp() {
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
    }

    @Test
    public void showsTheFragmentNavigatorNamesAndBackClosesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("img_url", "https://chat.example.test/a.png");
        Navigator.navigateToStack(host, BBCodePreviewFragment.class, extras);

        // Robolectric records started intents instead of launching them; getNextStartedActivity
        // takes the one Navigator sent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, started);
        // The theme is set before setup, because setup inflates the layout with the theme already
        // in place.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MXStackActivity stack = controller.setup().get();
        // Fragment work from creation is posted to the main looper; idling runs it so that
        // getTopFragment sees the fragment.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment top = stack.getTopFragment();
        assertTrue(top instanceof BBCodePreviewFragment);
        assertEquals("https://chat.example.test/a.png", top.getArguments().getString("img_url"));

        // With one fragment on the stack, Back has nothing to pop and is expected to finish the
        // activity.
        stack.onBackPressed();
        assertTrue(stack.isFinishing());
    }
}
