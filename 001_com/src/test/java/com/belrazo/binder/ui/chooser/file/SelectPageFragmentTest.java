/*
 * Opens SelectPageFragment through Navigator with an empty Bundle, so no binder id is given, and
 * checks that the stack activity hosts it with a built view. Server state is reset, the client
 * initialized and a user signed in first. The intent that Navigator starts from a bare host
 * activity is then replayed into MXStackActivity.
 */
package com.belrazo.binder.ui.chooser.file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.ChatClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The page picker opened without a binder id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectPageFragmentTest {

    @Test
    public void opensWithoutBinderId() {
        // Shared server state is cleared first so sign-ins or data left by earlier tests cannot
        // affect this one.
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
        StandInServer.get().signIn("select-page@example.com", null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.navigateToStack(host, SelectPageFragment.class, new Bundle());
        // Navigator does not show the fragment itself but starts an activity; Robolectric records
        // that intent instead of launching it, and the test replays it into MXStackActivity.
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, started);
        // The theme is set before setup(), because setup creates the activity and inflates its
        // layout with whatever theme is in place.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MXStackActivity stack = controller.setup().get();
        // Drains posted main-looper work such as fragment transactions, so the top fragment is
        // attached and has a view when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment top = stack.getTopFragment();
        assertTrue(top instanceof SelectPageFragment);
        assertNotNull(top.getView());
    }
}
