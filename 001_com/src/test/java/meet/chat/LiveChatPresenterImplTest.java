/*
 * Drives LiveChatPresenterImpl inside a running meet and checks what a sent message does. The test
 * signs in, creates the LiveMeetManager instance and starts a meet, then attaches a RecordingView
 * to the presenter and sends one message. After each asynchronous step the main looper is drained,
 * so posted callbacks and view updates have run before the asserts. The meet must be started
 * before the presenter is created, and the host's leaving at the end closes it so that no meet
 * stays in progress.
 */
package meet.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.chat.LiveChatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveChatPresenterImplTest {

    /**
     * Mirrors the presenter's list calls into a plain list: setListItems replaces the contents,
     * notifyItemsAdded appends and notifyItemRemoved removes. Update, progress and error calls are
     * ignored, so only the list's membership is checked.
     */
    private static class RecordingView implements LiveChatView {
        final List<Object> shown = new ArrayList<>();

        @Override
        public void setListItems(List items) {
            shown.clear();
            shown.addAll(items);
        }

        @Override
        public void notifyItemsAdded(List items) {
            shown.addAll(items);
        }

        @Override
        public void notifyItemUpdated(List items) {
        }

        @Override
        public void notifyItemRemoved(List items) {
            // removeAll drops every equal entry, not just the first one.
            shown.removeAll(items);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
        }
    }

    @Test
    public void messageSentInAMeetIsKeptAndShownButNotCountedUnread() throws Exception {
        // Binds the delegate to the test application, signs in, then creates the manager instance
        // that getInst returns below.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDelegate.getInstance().setApplication(app);
        StandInServer.get().signIn("alice@example.com", null);
        LiveMeetManager.createInst(app);

        // One-element array so the anonymous callback can hand the meet id back; it stays null if
        // the callback never runs.
        final String[] started = new String[1];
        LiveMeetManager.getInst().startMeet("Weekly sync", new ArrayList<String>(), new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                started[0] = meetId;
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                // Throwing here stops the test at the reported failure code instead of at the
                // later null check.
                throw new AssertionError("start failed: " + errorCode + " " + message);
            }
        });
        // Runs the work posted to the main looper so the start callback has fired before
        // started[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started[0]);

        LiveChatPresenterImpl presenter = new LiveChatPresenterImpl();
        RecordingView view = new RecordingView();
        presenter.initialize(null);
        presenter.onViewCreate(view);
        presenter.sendMessage("hello everyone");
        // Drained again so the sent message reaches both the view and the meet's chat provider.
        shadowOf(Looper.getMainLooper()).idle();

        // A single shown item means the message was added once and not listed a second time.
        assertEquals(1, view.shown.size());
        assertEquals("hello everyone", ((MxChatMessage) view.shown.get(0)).getMessage());
        assertEquals(1, LiveMeetManager.getInst().getChatProvider().getMessages().size());
        // The own message raises no unread count.
        assertEquals(0, LiveMeetManager.getInst().getUnreadMessageCount());
        assertTrue(((MxChatMessage) view.shown.get(0)).getSender().isMyself());
        // The presenter is cleaned up before the meet ends, so it no longer holds the view.
        presenter.cleanup();

        // The host's leaving ends the meet.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        // Once drained, isMeetInProgress being false shows the host's leaveOrEndMeet ended the
        // meet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LiveMeetManager.getInst().isMeetInProgress());
    }
}
