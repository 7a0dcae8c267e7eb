package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * In-binder search from the chat screen: a keyword finds the binder's messages, each row named
 * by its sender, and its files and pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class BinderSearchWalkTest {

    private final Object[] result = new Object[1];

    @Before
    public void signOut() {
        if (ChatClient.isLinked()) {
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void value) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            idle();
        }
        // The stand-in keeps its state for the process: each walk starts from an empty server.
        StandInServer.get().reset();
        // The user allowed the app to read media before, so the chat screen asks nothing.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void aKeywordFindsMessagesWithTheirSendersAndFilesAndPages() throws Exception {
        Activity main = StartHost.boot("ann");
        StandInServer server = StandInServer.get();
        new UserBindersInteractorImpl().createBinder("Harvest", keep());
        idle();
        String binderId = ((UserBinder) result[0]).getBinderId();
        BinderObject binder = new BinderObject(binderId, "");
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        feeds.sendTextMessage("kiwi harvest plan", null, null, null, keep());
        feeds.sendTextMessage("apples later", null, null, null, keep());
        idle();
        // Another member, Bob, writes in the binder from his own device.
        String bob = server.signIn("bob", null);
        server.signIn("ann", null);
        StandInBinders.addMember(binderId, bob, StandInBinders.ROLE_EDITOR, true);
        server.signIn("bob", null);
        feeds.sendTextMessage("kiwi count by bob", null, null, null, keep());
        idle();
        server.signIn("ann", null);

        // The timeline row opens the chat; its search button opens the binder search.
        ListView timeline = findList(main.getWindow().getDecorView());
        assertNotNull(timeline);
        int row = -1;
        for (int i = 0; i < timeline.getCount(); i++) {
            Object item = timeline.getItemAtPosition(i);
            if (item instanceof UserBinder && binderId.equals(((UserBinder) item).getBinderId())) {
                row = i;
            }
        }
        timeline.performItemClick(null, row, timeline.getItemIdAtPosition(row));
        idle();
        Activity chat = StartHost.followStarted();
        clickable(chat.getWindow().getDecorView(), R.id.btn_search).performClick();
        idle();
        Activity search = StartHost.followStarted();
        assertTrue(search instanceof BinderSearchActivity);
        // Meanwhile a file and a note are added to the binder.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kiwi-report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        files.uploadResourceFile(null, pdf.getPath(), "kiwi-report.pdf", false, keep());
        files.createWebFile(null, "Kiwi notes", "<p>rows</p>", 0, 0, null, false, keep());
        idle();

        ((EditText) search.findViewById(R.id.msb_keyword)).setText("kiwi");
        search.findViewById(R.id.search_btn).performClick();
        idle();
        StartHost.writePicture(search, "/tmp/binder-search-messages.png");
        List<String> texts = StartHost.visibleTexts(search.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Messages (2)"));
        assertTrue(texts.toString(), texts.contains("ann: kiwi harvest plan"));
        assertTrue(texts.toString(), texts.contains("bob: kiwi count by bob"));
        assertTrue(texts.toString(), !texts.contains("apples later"));

        // The file and the note, each found as a file and as its page.
        TabLayout tabs = search.findViewById(R.id.main_search_result_tabs);
        assertEquals("Pages (4)", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        idle();
        StartHost.writePicture(search, "/tmp/binder-search-pages.png");
        texts = StartHost.visibleTexts(search.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("kiwi-report.pdf"));
        assertTrue(texts.toString(), texts.contains("Kiwi notes"));
    }

    private Interactor.Callback keep() {
        return new Interactor.Callback() {
            @Override
            public void onCompleted(Object value) {
                result[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        };
    }

    /** The timeline's list: the one that answers a row tap. */
    private static ListView findList(View view) {
        if (view instanceof ListView && ((ListView) view).getOnItemClickListener() != null
                && view.getId() == android.R.id.list) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
