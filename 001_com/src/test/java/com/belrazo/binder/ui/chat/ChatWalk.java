package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static todo.UserSteps.findText;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.idle;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import todo.UserSteps;

/**
 * The steps a user takes on the chat screen, shared by the chat's screen tests; the way there
 * goes through UserSteps.
 */
public final class ChatWalk {

    private ChatWalk() {
    }

    /** Starts the program; the user has granted what the chat asks for (storage, microphone). */
    public static Activity boot() throws Exception {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return StartHost.boot("chat-token");
    }

    public static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public static Activity openGroupChat() throws Exception {
        return UserSteps.newConversation(boot(), "ann@example.test", "bob@example.test");
    }

    /** Bob shares the binder "Harvest" with the user and writes these messages in it; its id. */
    public static String sharedByBob(String... messages) {
        String id = UserSteps.sharedBinder("bob", "chat-token", "Harvest", false);
        bobWrites(id, messages);
        return id;
    }

    /** Bob shares "Harvest" and writes this many messages in it, "message 1" first; its id. */
    public static String sharedByBob(int messages) {
        String[] written = new String[messages];
        for (int i = 0; i < messages; i++) {
            written[i] = "message " + (i + 1);
        }
        return sharedByBob(written);
    }

    /** Bob writes these messages in the binder from his own device. */
    public static void bobWrites(String binderId, String... messages) {
        UserSteps.asMember("bob", "chat-token", () -> {
            for (String m : messages) {
                StandInBinders.postComment(binderId, m, null);
            }
        });
    }

    public static ListView chatList(Activity chat) {
        return chat.findViewById(R.id.lv_chat_content_list);
    }

    /** How many visible text views under root show the given text. */
    public static int countText(View root, String text) {
        int count = 0;
        for (String shown : StartHost.visibleTexts(root)) {
            if (shown.equals(text)) {
                count++;
            }
        }
        return count;
    }

    /** Long-presses the message with the given text and picks the menu entry (its n-th match). */
    public static void longPress(Activity chat, String text, String label, int nth) throws Exception {
        TextView message = findText(chatList(chat), text);
        assertNotNull(text, message);
        message.performLongClick();
        idle();
        UserSteps.choose(label, nth);
    }

    /** Bob sends a voice message from his own device; the user's device plays any recording for three seconds. */
    public static void bobSpeaks(String binderId) throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bob.m4a");
        Files.write(voice.toPath(), new byte[] {1, 2, 3});
        UserSteps.asMember("bob", "chat-token", () -> {
            BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
            feeds.init(new BinderObject(binderId, ""), null);
            feeds.sendVoiceMessage(null, voice.getPath(), 3000, "Audio", UserSteps.keep(new Object[1]));
        });
    }

    /** The play button of the first voice message shown under root. */
    public static View playButton(View root) {
        return UserSteps.find(root, View.class, v -> v.getId() == R.id.iv_play_btn && v.isShown());
    }

    /** Taps the play button of the first voice message shown under root and listens a second; the button. */
    public static View tapPlay(View root) {
        View play = playButton(root);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return play;
    }

    /** Long-presses the bubble of the chat's first voice message and picks Favorite. */
    public static void favouriteVoice(Activity chat) throws Exception {
        UserSteps.rowOf(playButton(chatList(chat))).findViewById(R.id.layout_audio_content).performLongClick();
        idle();
        UserSteps.choose("Favorite");
    }
}
