package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.timeline.TimelineListFragment;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps a user takes on the way to and on the chat screen, shared by the chat's screen tests.
 */
public final class ChatWalk {

    /** The screens a walk opened, closed after it as the user's leaving would. */
    private static final java.util.List<Activity> OPENED = new java.util.ArrayList<>();

    private ChatWalk() {
    }

    public static Activity track(Activity screen) {
        if (screen != null) {
            OPENED.add(screen);
        }
        return screen;
    }

    /**
     * Closes the screens opened, last first, so that their presenters leave the event bus the
     * process keeps.
     */
    public static void closeAll() {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            Activity screen = OPENED.get(i);
            if (!screen.isDestroyed()) {
                instrumentation.callActivityOnPause(screen);
                instrumentation.callActivityOnStop(screen);
                instrumentation.callActivityOnDestroy(screen);
            }
        }
        OPENED.clear();
        idle();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The core keeps its state for the process: start signed out, as a device would, on a server
     * that holds nothing from an earlier walk.
     */
    public static void signOut() {
        if (ChatClient.isLinked()) {
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            idle();
        }
        com.belrazo.binder.model.StandInServer.get().reset();
    }

    /** Starts the program; the user has granted what the chat asks for (storage, microphone). */
    public static Activity boot() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return track(StartHost.boot("chat-token"));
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

    /**
     * Timeline "+" → the given item of the add menu → the invite screen, where each e-mail is
     * typed and added → Done; returns the chat screen that opens.
     */
    public static Activity startChat(Activity main, int menuItem, String... emails) throws Exception {
        Fragment timeline = find(((FragmentActivity) main).getSupportFragmentManager(), TimelineListFragment.class);
        timeline.getView().findViewById(R.id.create_conversation_button).performClick();
        idle();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(menuItem).performClick();
        idle();
        Activity invite = StartHost.followStarted();
        EditText search = invite.findViewById(R.id.et_invite_search);
        for (String email : emails) {
            search.setText(email);
            invite.findViewById(R.id.btn_add_email).performClick();
        }
        idle();
        invite.findViewById(R.id.btn_right_text).performClick();
        idle();
        return track(StartHost.followStarted());
    }

    public static Activity openGroupChat() throws Exception {
        return startChat(boot(), R.id.item_add_group_conversation, "ann@example.test", "bob@example.test");
    }

    public static void send(Activity chat, String text) {
        EditText input = chat.findViewById(R.id.et_input);
        input.setText(text);
        idle();
        chat.findViewById(R.id.btn_send).performClick();
        idle();
    }

    public static ListView chatList(Activity chat) {
        return chat.findViewById(R.id.lv_chat_content_list);
    }

    /** The first visible text view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** The row of the chat list that holds the view. */
    public static View rowOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Long-presses the message with the given text and picks the menu entry (its n-th match). */
    public static void longPress(Activity chat, String text, String label, int nth) {
        TextView message = findText(chatList(chat), text);
        assertNotNull(text, message);
        message.performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter items = ((android.app.AlertDialog) dialog).getListView().getAdapter();
        int position = -1;
        for (int i = 0, seen = 0; i < items.getCount() && position < 0; i++) {
            if (label.equals(String.valueOf(items.getItem(i))) && seen++ == nth) {
                position = i;
            }
        }
        assertTrue(label + " offered", position >= 0);
        Shadows.shadowOf((android.app.AlertDialog) dialog).clickOnItem(position);
        idle();
    }

    /** Presses the positive button of the dialog on top. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
