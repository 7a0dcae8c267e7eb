/*
 * Builds a signed-in session with one binder, a to-do in it and a flow record pointing at that
 * to-do. It then asks Navigator to open the flow from a plain activity, starts the captured intent
 * as MXStackActivity and checks that its top fragment exists with a view. The client and domain
 * are set up before sign-in, and the flow record is written before navigation is asked to open it.
 */
package garsatra.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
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

import java.util.Map;

/**
 * Opening a to-do flow (type 0) from a feed: Navigator starts the stack host on the flow screen,
 * whose header and activity list inflate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PureTodoDetailsFragmentTest {

    @Test
    public void todoFlowScreenOpens() {
        // The server object is reset before the client is initialized and signed in, so the
        // records used here are the ones this test builds.
        StandInServer.get().reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain("chat.example.test", null, null, null);
        StandInServer.get().signIn("flow-screen@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Launch", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Plan the launch", null);
        String flowId = "f" + StandInServer.newId();
        // record(binder id, flow id) hands back the map for that record; the keys put here give it
        // the shape of a flow whose base object is the to-do, with type 0 for a to-do flow.
        Map<String, Object> r = StandInServer.get().record(binder.getBinderId(), flowId);
        r.put("kind", "flow");
        r.put("parent", binder.getBinderId());
        r.put("binder_id", binder.getBinderId());
        r.put("name", "Plan the launch");
        r.put("base_object_type", 0);
        r.put("base_object", todo);
        // The BinderFlow is built only from the two ids, the same pair the record was stored
        // under.
        BinderFlow flow = new BinderFlow(binder.getBinderId(), flowId);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.navigateToFlow(host, flow, false);
        // Robolectric does not launch the started activity; its shadow keeps the intent, which is
        // checked for MXStackActivity and then reused to build it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, started);
        // The AppCompat theme is set on the activity before setup() creates it, so its views
        // inflate under that theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MXStackActivity stack = controller.setup().get();
        // Idling the main looper runs work posted during setup, such as fragment transactions,
        // before the top fragment is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment top = stack.getTopFragment();
        assertTrue(top instanceof PureTodoDetailsFragment);
        assertNotNull(top.getView());
    }
}
