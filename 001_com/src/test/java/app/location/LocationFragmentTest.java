/*
 * Walks location sharing end to end through helper steps that boot the app, open a shared binder
 * and act on views as a user would. Permissions are granted beforehand, and native graphics give
 * the map view a real size. The test checks three stages in order. First, the picker returns a
 * place with non-zero coordinates. Next, the binder gains exactly one file whose first page
 * carries the place's latitude in its geo tag and whose name shows in the chat list. Last, opening
 * that page and using Open in starts a view intent whose geo address begins with the same
 * coordinates.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import todo.UserSteps;

/**
 * Sharing a place into a binder: the chat's add panel opens the location picker; the user drags
 * the map to the place and taps Send; the place (its map picture) is shared into the binder, and
 * opens from there in a maps app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class LocationFragmentTest {

    /** Microphone, camera and location allowed before. */
    @Before
    public void allow() {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void aPlacePickedOnTheMapIsSharedIntoTheBinder() throws Exception {
        // A new token for this run; the binder's other member is named from it too.
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        // The binder id is kept so the binder's files can be queried directly later.
        String binderId = UserSteps.sharedBinder("colleague-" + token, token, "Trip", false);
        Activity binder = UserSteps.openBinder(main, "Trip");

        // The add panel; its entries scroll sideways to Location.
        UserSteps.add(binder, R.id.iv_addbutton, binder.getString(R.string.Location));

        // The screen started from the add panel; its top fragment must be the location fragment.
        Activity picker = StartHost.followStarted();
        assertTrue(((MXStackActivity) picker).getTopFragment() instanceof LocationFragment);
        // The map is found by its class's simple name and must be laid out with a height before it
        // can be dragged.
        View map = UserSteps.find(picker.getWindow().getDecorView(), View.class,
                v -> v.getClass().getSimpleName().equals("PlainMapView"));
        assertTrue(map.getHeight() > 0);
        // After the drag, the picker must show its this-location text; on failure the assertion
        // message lists every visible text.
        UserSteps.drag(map, 160, 100, 60, 40);
        List<String> texts = StartHost.visibleTexts(picker.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(picker.getString(R.string.this_location)));
        StartHost.writePicture(picker, "/tmp/location-picker.png");

        // The bar's right text button sends the place: the picker finishes and its result intent
        // carries the place as a serializable extra.
        picker.findViewById(R.id.btn_right_text).performClick();
        UserSteps.idle();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        Place place = (Place) result.getSerializableExtra("place");
        // Both coordinates must be non-zero, so a place left at the zero point fails.
        assertTrue(place.getLatitude() != 0 && place.getLongitude() != 0);

        // Back in the binder the result is handed over and the share completes later, so the test
        // polls until a file appears under the binder before counting files.
        UserSteps.returnTo(binder, picker);
        UserSteps.waitUntil(() -> !StandInBinders.children(StandInBinders.KIND_FILE, binderId, binderId, BinderFile.class).isEmpty());
        List<BinderFile> files = StandInBinders.children(StandInBinders.KIND_FILE, binderId, binderId, BinderFile.class);
        assertEquals(1, files.size());
        BinderPage page = files.get(0).getFirstPage();
        // The page type, a geo tag containing the latitude, and a file name made of the Location
        // string in square brackets together identify the shared place.
        assertEquals(90, page.getType());
        assertTrue(page.getPageTags().get("geo_location").contains(String.valueOf(place.getLatitude())));
        assertEquals("[" + binder.getString(R.string.Location) + "]", files.get(0).getName());
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // Scroll the chat to its last row so the new file's row is laid out and its name becomes
        // visible.
        chat.setSelection(chat.getCount() - 1);
        UserSteps.idle();
        assertTrue(StartHost.visibleTexts(chat).contains(files.get(0).getName()));
        StartHost.writePicture(binder, "/tmp/location-shared.png");

        // Its picture opens the map page; More → Share → Open in hands the place to a maps app.
        UserSteps.rowOf(UserSteps.findText(chat, files.get(0).getName())).findViewById(R.id.iv_pic_src).performClick();
        UserSteps.idle();
        Activity viewer = StartHost.followStarted();
        viewer.findViewById(R.id.page_more).performClick();
        UserSteps.idle();
        UserSteps.tap(viewer, viewer.getString(R.string.Share));
        UserSteps.choose(viewer.getString(R.string.Open_in));
        // Poll until Open in has started another activity, then take it: a view action whose data
        // begins with geo:, followed by the latitude and longitude joined by a comma.
        UserSteps.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:" + place.getLatitude() + "," + place.getLongitude()));
    }
}
