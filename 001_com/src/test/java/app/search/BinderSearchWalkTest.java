package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.asMember;
import static todo.UserSteps.clickable;
import static todo.UserSteps.idle;
import static todo.UserSteps.keep;
import static todo.UserSteps.openBinder;
import static todo.UserSteps.sharedBinder;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.chat.ChatWalk;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.binder.share.AudioState;
import app.binder.share.ChatItem;
import todo.UserSteps;

/**
 * In-binder search from the chat screen: a keyword finds the binder's messages, each row named
 * by its sender, and its files and pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class BinderSearchWalkTest {

    private final Object[] result = new Object[1];

    /** The user allowed the app to read media before, so the chat screen asks nothing. */
    @Before
    public void allow() {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO);
    }

    @Test
    public void aKeywordFindsMessagesWithTheirSendersAndFilesAndPages() throws Exception {
        Activity main = StartHost.boot("ann");
        // Bob shares a binder with Ann, who writes in it ...
        BinderObject binder = new BinderObject(sharedBinder("bob", "ann", "Harvest", false), "");
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        feeds.sendTextMessage("kiwi harvest plan", null, null, null, keep(result));
        feeds.sendTextMessage("apples later", null, null, null, keep(result));
        idle();
        // ... and Bob writes from his own device.
        asMember("bob", "ann", () -> {
            feeds.sendTextMessage("kiwi count by bob", null, null, null, keep(result));
            idle();
        });

        // The timeline row opens the chat; its search button opens the binder search.
        Activity chat = openBinder(main, "Harvest");
        clickable(chat.getWindow().getDecorView(), R.id.btn_search).performClick();
        idle();
        Activity search = StartHost.followStarted();
        assertTrue(search instanceof BinderSearchActivity);
        // Meanwhile a file and a note are added to the binder.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kiwi-report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        files.uploadResourceFile(null, pdf.getPath(), "kiwi-report.pdf", false, keep(result));
        files.createWebFile(null, "Kiwi notes", "<p>rows</p>", 0, 0, null, false, keep(result));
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

    /** With no keyword the search offers the chat's bookmarks; Bob's voice message, favourited, plays there. */
    @Test
    public void aFavouritedVoiceMessagePlaysFromTheSearchsBookmarks() throws Exception {
        Activity main = ChatWalk.boot();
        String id = ChatWalk.sharedByBob("kiwi first");
        ChatWalk.bobSpeaks(id);
        Activity chat = openBinder(main, "Harvest");
        ChatWalk.favouriteVoice(chat);
        clickable(chat.getWindow().getDecorView(), R.id.btn_search).performClick();
        idle();
        Activity search = StartHost.followStarted();
        UserSteps.tapRow(search.findViewById(R.id.main_search_result_listview), 1);

        View play = ChatWalk.tapPlay(search.getWindow().getDecorView());
        assertEquals(AudioState.PLAYING, ((ChatItem) play.getTag()).getAudioInfo().getState());
        // A second into the three, the timer counts down the time left.
        String left = ((TextView) UserSteps.rowOf(play).findViewById(R.id.tv_timer_conter)).getText().toString();
        assertTrue(left, left.matches("2\\.\\ds"));
        StartHost.writePicture(search, "/tmp/binder-search-bookmarks.png");
    }
}
