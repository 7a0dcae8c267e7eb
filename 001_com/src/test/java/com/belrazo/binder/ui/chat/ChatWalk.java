package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static todo.UserSteps.findText;
import static todo.UserSteps.idle;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;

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
}
