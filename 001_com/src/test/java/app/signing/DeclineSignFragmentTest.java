/*
 * A plain Activity builds the stack navigation intent with Navigator.navigateToStack, and the test
 * reads that intent back from the shadow. Robolectric does not launch a started intent itself, so
 * MXStackActivity is built by hand from it. ChatClient is initialised and given a domain before
 * any screen exists. The arguments carry only the sign file under KEY_SIGN_FILE, so the fragment
 * must come up with no binder.
 */
package app.signing;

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
import com.belrazo.binder.model.entity.SignatureFile;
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

/** The decline screen opened with the sign file but no binder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeclineSignFragmentTest {

    @Test
    public void opensWithoutBinderObject() {
        StandInServer.get().reset();
        // ChatClient is set up for the application and given a domain before the stack activity is
        // created.
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
        Bundle args = new Bundle();
        // The bundle holds only the sign file; no binder entry is put.
        args.putParcelable("KEY_SIGN_FILE", new SignatureFile("b1", "f1"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.navigateToStack(host, DeclineSignFragment.class, args);
        // navigateToStack only records a started intent; that intent is what MXStackActivity is
        // created with.
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, started);
        // The theme is set before setup; NoActionBar is chosen for the stack screen.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MXStackActivity stack = controller.setup().get();
        // Draining the main looper lets posted fragment work finish before the top fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment top = stack.getTopFragment();
        assertTrue(top instanceof DeclineSignFragment);
        // A non-null view shows the fragment's view was built without a binder object.
        assertNotNull(top.getView());
    }
}
