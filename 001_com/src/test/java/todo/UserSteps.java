package todo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What a user does on the way to the to-do and flow screens: sign in, start a conversation,
 * answer pickers and menus. Each walk signs in as a user of its own, so that it meets only what
 * it made (the core keeps its state for the process).
 */
public final class UserSteps {

    private UserSteps() {
    }

    /** Signed out, as a device starts; the chat screen's permissions granted before. */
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    /** The main screen of a new user. */
    public static Activity start() throws Exception {
        return StartHost.boot("user-" + System.nanoTime());
    }

    /** Timeline "+" → group conversation → invite an e-mail → Done: the new binder's screen. */
    public static Activity newConversation(Activity main) throws Exception {
        clickable(main.getWindow().getDecorView(), R.id.create_conversation_button).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_add_group_conversation).performClick();
        Activity invite = StartHost.followStarted();
        ((EditText) invite.findViewById(R.id.et_invite_search)).setText("ann@example.com");
        invite.findViewById(R.id.btn_add_email).performClick();
        clickable(invite.getWindow().getDecorView(), R.id.btn_right_text).performClick();
        return StartHost.followStarted();
    }

    /**
     * Chat + → Gallery → Photo, the system picker answered with a small blue picture of this
     * name: the chat list, its row last.
     */
    public static ListView addPhoto(Activity binder, String name) throws IOException, InterruptedException {
        binder.findViewById(R.id.iv_addbutton).performClick();
        idle();
        RecyclerView entries = (RecyclerView) binder.findViewById(R.id.add_file_recyclerView);
        withText(entries, binder.getString(R.string.Gallery)).performClick();
        chooseMenuItem(R.string.Photo);
        Intent pick = shadowOf(binder).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File png = new File(binder.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        final int rows = chat.getCount();
        shadowOf(binder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil(() -> chat.getCount() > rows);
        return chat;
    }

    /** The shown view under view that says this text, or the clickable row that holds it. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = withText(child, text);
                if (found != null) {
                    return found.hasOnClickListeners() || !child.hasOnClickListeners() ? found : child;
                }
            }
        }
        return null;
    }

    /** Presses the positive button of the confirmation the screen shows. */
    public static void confirm() throws ClassNotFoundException {
        StartHost.followStarted();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Waits, as a user does, until the screen shows what a worker thread prepares (a picture
     * scaled or decoded); five seconds at most.
     */
    public static void waitUntil(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id that a user can tap (a window may hold a hidden copy). */
    public static View clickable(View view, int id) {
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

    /** The shown list whose adapter is of this class. */
    public static ListView findList(View view, Class<?> adapterClass) {
        if (view instanceof ListView && view.isShown() && adapterClass.isInstance(((ListView) view).getAdapter())) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row at this position of the list. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses OK in the date or time picker the screen shows under this tag. */
    public static void pressOk(Activity screen, String tag) {
        idle();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    /** Picks the item with this title in the popup menu on screen. */
    public static void chooseMenuItem(int titleId) {
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        idle();
    }

    /** Long-presses the row and picks the item with this title in its menu. */
    public static void longPressAndChoose(ListView list, View row, int titleId) {
        list.showContextMenuForChild(row);
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.contentEquals(items.getItemAtPosition(i).toString())) {
                tapRow(items, i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }
}
