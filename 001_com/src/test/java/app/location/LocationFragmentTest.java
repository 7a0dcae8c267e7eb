package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.call.CallSteps;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * Sharing a place into a binder: the chat's add panel opens the location picker; the user drags
 * the map to the place and taps Send; the place (its map picture) is shared into the binder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class LocationFragmentTest {

    @Before
    public void signOut() {
        CallSteps.signOut();
    }

    private static View findMap(View view) {
        if (view.getClass().getSimpleName().equals("PlainMapView")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        CallSteps.idle();
    }

    @Test
    public void aPlacePickedOnTheMapIsSharedIntoTheBinder() throws Exception {
        String token = CallSteps.newToken();
        Activity main = StartHost.boot(token);
        String binderId = CallSteps.sharedBinder("colleague-" + token, token, "Trip", false);
        Activity binder = CallSteps.openBinder(main, "Trip");

        // The add panel; its entries scroll sideways to Location.
        binder.findViewById(R.id.iv_addbutton).performClick();
        CallSteps.idle();
        RecyclerView entries = (RecyclerView) binder.findViewById(R.id.add_file_recyclerView);
        View location = null;
        for (int i = 0; location == null && i < 10; i++) {
            location = CallSteps.find(entries, binder.getString(R.string.Location));
            if (location == null) {
                entries.scrollBy(200, 0);
                CallSteps.idle();
            }
        }
        assertNotNull("the Location entry", location);
        while (!location.hasOnClickListeners()) {
            location = (View) location.getParent();
        }
        location.performClick();
        CallSteps.idle();

        ShadowActivity.IntentForResult pick = shadowOf(binder).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MXStackActivity.class, pick.intent).setup().visible().get();
        CallSteps.idle();
        assertTrue(((MXStackActivity) picker).getTopFragment() instanceof LocationFragment);
        View map = findMap(picker.getWindow().getDecorView());
        assertTrue(map.getHeight() > 0);
        drag(map, 160, 100, 60, 40);
        List<String> texts = StartHost.visibleTexts(picker.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(picker.getString(R.string.this_location)));
        StartHost.writePicture(picker, "/tmp/location-picker.png");

        picker.findViewById(R.id.btn_right_text).performClick();
        CallSteps.idle();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        Place place = (Place) result.getSerializableExtra("place");
        assertTrue(place.getLatitude() != 0 && place.getLongitude() != 0);

        shadowOf(binder).receiveResult(pick.intent, shadowOf(picker).getResultCode(), result);
        CallSteps.idle();
        for (int i = 0; i < 50 && StandInBinders.children(StandInBinders.KIND_FILE, binderId, binderId, BinderFile.class).isEmpty(); i++) {
            Thread.sleep(100);
            CallSteps.idle();
        }
        List<BinderFile> files = StandInBinders.children(StandInBinders.KIND_FILE, binderId, binderId, BinderFile.class);
        assertEquals(1, files.size());
        BinderPage page = files.get(0).getFirstPage();
        assertEquals(90, page.getType());
        assertTrue(page.getPageTags().get("geo_location").contains(String.valueOf(place.getLatitude())));
        assertEquals("[" + binder.getString(R.string.Location) + "]", files.get(0).getName());
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        chat.setSelection(chat.getCount() - 1);
        CallSteps.idle();
        assertTrue(StartHost.visibleTexts(chat).contains(files.get(0).getName()));
        StartHost.writePicture(binder, "/tmp/location-shared.png");
    }
}
