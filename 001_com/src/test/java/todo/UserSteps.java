package todo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What a user does on the way through the program, shared by the screen tests: start as a user of
 * the walk's own, start a conversation, open a binder, find and tap what a screen shows, answer
 * menus, dialogs and the system's pickers, and act as another member on the stand-in server.
 * StartHost.boot starts each walk signed out on a new server, with the earlier walk's screens
 * closed.
 */
public final class UserSteps {

    /** A device's content provider that only answers reads. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private UserSteps() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles again and again, for what worker threads hand back to the main thread meanwhile. */
    public static void idle(int times) {
        for (int i = 0; i < times; i++) {
            idle();
        }
    }

    /**
     * Waits, as a user does, until the screen shows what a worker thread prepares (a picture
     * scaled or decoded, a file processed); five seconds at most.
     */
    public static void waitUntil(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * What the user allowed the app before (the chat asks for the microphone, the map for the
     * place); the system grants only what the app's manifest declares.
     */
    public static void grant(String... permissions) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (String permission : permissions) {
                if (!declared.contains(permission)) {
                    throw new AssertionError(permission + " is not in the manifest");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Signs in to the stand-in core with this token, once for the process. */
    public static void signIn(String token) {
        if (!ChatClient.isLinked()) {
            ChatClient.linkWithAccessToken(token, new ApiCallback<ChatClientDelegate>() {
                @Override
                public void onCompleted(ChatClientDelegate delegate) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    throw new AssertionError(errorMsg);
                }
            });
            idle();
        }
    }

    /** The token a walk signs in with, its own. */
    public static String newToken() {
        return "user-" + System.nanoTime();
    }

    /** The main screen of a new user. */
    public static Activity start() throws Exception {
        return StartHost.boot(newToken());
    }

    /** A callback that keeps what the server answers in result[0] and fails on an error. */
    @SuppressWarnings("rawtypes")
    public static Interactor.Callback keep(final Object[] result) {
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

    /** Timeline "+" → group conversation → the invitees' e-mails → Done: the new binder's screen. */
    public static Activity newConversation(Activity main, String... emails) throws Exception {
        return newConversation(main, R.id.item_add_group_conversation, emails);
    }

    /**
     * Timeline "+" → the given item of the add menu → the invite screen, where each e-mail is
     * typed and added → Done; returns the chat screen that opens.
     */
    public static Activity newConversation(Activity main, int menuItem, String... emails) throws Exception {
        tapPopupItem(main, R.id.create_conversation_button, menuItem);
        invite(StartHost.followStarted(), emails);
        return StartHost.followStarted();
    }

    /** On the invite screen: each e-mail typed and added, then Done. */
    public static void invite(Activity invite, String... emails) {
        EditText search = invite.findViewById(R.id.et_invite_search);
        for (String email : emails) {
            search.setText(email);
            invite.findViewById(R.id.btn_add_email).performClick();
        }
        idle();
        tap(invite, R.id.btn_right_text);
    }

    /** Taps the button with this id, then the item with this id in the menu it pops up. */
    public static void tapPopupItem(Activity screen, int button, int item) {
        tap(screen, button);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        idle();
    }

    /** The binder's screen, opened by a tap on its row (the row that shows its name) in the chat list. */
    public static Activity openBinder(Activity main, String name) throws Exception {
        View row = rowOf(findText(main.getWindow().getDecorView(), name));
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        return StartHost.followStarted();
    }

    /**
     * A message for the binder arrives as a push (its sender and the binder's name as the server
     * sends them), and the user taps its notification: the screen that opens.
     */
    public static Activity tapNotification(String binderId, String from, String binderName) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent();
        push.putExtra("board_id", binderId);
        push.putExtra("action_loc_key", "BPA");
        push.putExtra("arg1", from);
        push.putExtra("board_name", binderName);
        push.putExtra("board_feed_unread_count", "1");
        MXNotificationHelper.handleIncomingMessage(context, push, false);
        idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        context.startActivity(shadowOf(notification.contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return StartHost.followStarted();
    }

    /** The binder's tab of this button (files, to-dos); its list takes the row listener a moment after it shows. */
    public static Activity openTab(Activity binder, int button) {
        binder.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return binder;
    }

    /** The main screen's HighLights tab, its filter set to the filter list's row at this position: the tab's view. */
    public static View highlights(Activity main, int filter) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        View highlights = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("home_tab_1").getView();
        highlights.findViewById(R.id.highlights_filter).performClick();
        idle();
        tapRow((ListView) highlights.findViewById(R.id.filter_list), filter);
        return highlights;
    }

    /** Types the message into the screen's input and sends it (a chat, a thread, a to-do's comments). */
    public static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_input)).setText(text);
        idle();
        screen.findViewById(R.id.btn_send).performClick();
        idle();
    }

    /**
     * Opens the screen the program asked for, as a device does; its controller lets the walk
     * close it once it finished, as a device then destroys it (a ring screen lets its ring go only
     * then).
     */
    public static ActivityController<? extends Activity> openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        idle();
        return controller;
    }

    /** A screen that finished goes away. */
    public static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        idle();
    }

    /**
     * Runs the requests of another member (named by its unique id) on the server, then hands the
     * server back to the signed-in user (signed in with the given token).
     */
    public static void asMember(String member, String myToken, Runnable requests) {
        StandInServer.get().signIn(member, null);
        requests.run();
        StandInServer.get().signIn(myToken, null);
        idle();
    }

    /** A binder that the member makes and shares with the signed-in user; its id. */
    public static String sharedBinder(String member, String myToken, final String name, final boolean conversation) {
        final String me = StandInServer.get().getUserId();
        final String[] id = new String[1];
        asMember(member, myToken, () -> {
            id[0] = StandInBinders.createBinder(name, conversation, false).getBinderId();
            StandInBinders.addMember(id[0], me, StandInBinders.ROLE_EDITOR, true);
        });
        return id[0];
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
        File png = png(name, Color.BLUE, 60, 40);
        final ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        final int rows = chat.getCount();
        shadowOf(binder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil(() -> chat.getCount() > rows);
        return chat;
    }

    /** A picture of one colour, as a phone keeps its photos and files. */
    public static File png(String name, int color, int width, int height) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the system picker the screen started with what the user picked. */
    public static void pick(Activity screen, Intent result) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("no picker was started");
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        idle(5);
    }

    /**
     * Hands the result of a screen that finished back to the screen that opened it for a
     * result, as the device does.
     */
    public static void returnTo(Activity opener, Activity finished) {
        ShadowActivity.IntentForResult asked = shadowOf(opener).getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("nothing was opened for a result");
        }
        shadowOf(opener).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(5);
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity screen) {
        return StartHost.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The first view under root (root too) of this type that passes the test, or null. */
    public static <T> T find(View root, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        return find(root, TextView.class, v -> v.isShown() && text.contentEquals(v.getText()));
    }

    /** The shown view under root that says this text, or the nearest view holding it that a user can tap. */
    public static View withText(View root, String text) {
        View found = findText(root, text);
        for (View v = found; v != null; v = v != root && v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v;
            }
        }
        return found;
    }

    /** Taps what shows this text on the screen (a button, a row, a tab). */
    public static void tap(Activity screen, String text) {
        View v = withText(screen.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("nothing reads " + text + " in " + texts(screen));
        }
        v.performClick();
        idle();
    }

    /** The view with this id that a user can tap (a window may hold a hidden copy). */
    public static View clickable(View root, int id) {
        return find(root, View.class, v -> v.getId() == id && v.hasOnClickListeners() && v.isShown());
    }

    /** Taps the view with this id that a user can tap. */
    public static void tap(Activity screen, int id) {
        View v = clickable(screen.getWindow().getDecorView(), id);
        if (v == null) {
            throw new AssertionError("nothing to tap: " + screen.getResources().getResourceEntryName(id));
        }
        v.performClick();
        idle();
    }

    /** Clicks the screen's view with this id, as its own code finds it. */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The shown list whose adapter is of this class. */
    public static ListView findList(View root, Class<?> adapterClass) {
        return find(root, ListView.class, v -> v.isShown() && adapterClass.isInstance(v.getAdapter()));
    }

    /** The row of the list that holds the view. */
    public static View rowOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row at this position of the list. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Taps the entry with this label in the bar of entries (the add panel's), scrolling the bar
     * to it.
     */
    public static void tapEntry(RecyclerView bar, String label) {
        for (int pos = 0; pos < bar.getAdapter().getItemCount(); pos++) {
            bar.scrollToPosition(pos);
            idle();
            RecyclerView.ViewHolder entry = bar.findViewHolderForAdapterPosition(pos);
            if (entry != null && StartHost.visibleTexts(entry.itemView).contains(label)) {
                entry.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Opens the add panel with its button and taps its entry with this label. */
    public static void add(Activity screen, int button, String label) {
        tap(screen, button);
        View bar = find(screen.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.add_file_recyclerView && v.isShown());
        tapEntry((RecyclerView) bar, label);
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
        chooseMenuItem(RuntimeEnvironment.getApplication().getString(titleId));
    }

    /** Picks the item with this title in the popup menu on screen. */
    public static void chooseMenuItem(String title) {
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        idle();
    }

    /** Long-presses the row and picks the item with this title in its menu. */
    public static void longPressAndChoose(ListView list, View row, int titleId) throws Exception {
        list.showContextMenuForChild(row);
        idle();
        choose(RuntimeEnvironment.getApplication().getString(titleId));
    }

    /** Picks the item with these words in the list of the topmost menu or dialog. */
    public static void choose(String words) throws Exception {
        choose(words, 0);
    }

    /**
     * Picks the nth item with these words (the item's title, or a text its row shows; else the
     * first that starts with them) in the list of the topmost menu or dialog.
     */
    public static void choose(String words, int nth) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = find(roots.get(i), ListView.class, View::isShown);
            if (list == null) {
                continue;
            }
            int position = -1;
            int startsWith = -1;
            for (int p = 0, seen = 0; p < list.getAdapter().getCount() && position < 0; p++) {
                Object item = list.getAdapter().getItem(p);
                String title = item instanceof MenuItem ? String.valueOf(((MenuItem) item).getTitle()) : String.valueOf(item);
                if ((words.equals(title) || StartHost.visibleTexts(list.getAdapter().getView(p, null, list)).contains(words))
                        && seen++ == nth) {
                    position = p;
                }
                if (startsWith < 0 && title.startsWith(words)) {
                    startsWith = p;
                }
            }
            position = position >= 0 ? position : startsWith;
            if (position >= 0) {
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getAdapter().getItemId(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + words);
    }

    /** The shown view, in any window (a popup, a dialog), whose text reads these words. */
    public static View text(String words) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), words);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("nothing reads " + words);
    }

    /** The windows on screen, the topmost last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(instance);
    }

    /** Presses the positive button of the dialog on top. */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        Button ok = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle();
    }

    /** Types into the dialog's field (when given words) and presses its positive button. */
    public static void answer(String typed) {
        if (typed != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText(typed);
        }
        confirm();
    }

    /** A finger dragged across the view. */
    public static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger tapping the view at this point. */
    public static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
