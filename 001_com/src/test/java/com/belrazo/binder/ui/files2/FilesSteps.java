package com.belrazo.binder.ui.files2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * What a user does on the way through the files tab, the page viewer and the screens they open:
 * start a conversation, tap, type, drag, answer the system's pickers.
 */
final class FilesSteps {

    private FilesSteps() {
    }

    /** The device's contacts app: one contact, Ann Lee, whose card it hands out. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.LOOKUP_KEY});
            cursor.addRow(new Object[]{"ann"});
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            File card = new File(getContext().getCacheDir(), "ann.vcf");
            try (FileWriter w = new FileWriter(card)) {
                w.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nEMAIL:ann@example.com\r\nEND:VCARD\r\n");
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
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

    /**
     * Signed out, as a device starts; the chat screen's permissions granted before. The native
     * graphics are loaded on the main thread first: loaded first by an image loader's thread,
     * they cannot find the sandbox's classes.
     */
    static void signOut() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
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

    /**
     * A new user starts the program and makes a conversation (timeline "+" → group conversation
     * → invite an e-mail → Done), then opens its Files tab.
     */
    static Activity filesTab() throws Exception {
        Activity main = StartHost.boot("files-" + System.nanoTime());
        clickable(main.getWindow().getDecorView(), R.id.create_conversation_button).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_add_group_conversation).performClick();
        Activity invite = StartHost.followStarted();
        ((EditText) invite.findViewById(R.id.et_invite_search)).setText("ann@example.com");
        invite.findViewById(R.id.btn_add_email).performClick();
        clickable(invite.getWindow().getDecorView(), R.id.btn_right_text).performClick();
        Activity binder = StartHost.followStarted();
        binder.findViewById(R.id.btn_files).performClick();
        idle();
        return binder;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets image loads land and their fades end, as a screen does in a moment; then a picture. */
    static void picture(Activity screen, String name) throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View root = screen.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        StartHost.writePicture(screen, "/tmp/files-" + name + ".png");
    }

    static List<String> texts(Activity screen) {
        return StartHost.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The view with this id that a user can tap (a window may hold a hidden copy). */
    static View clickable(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners() && view.isShown()) {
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

    static void tap(Activity screen, int id) {
        View v = clickable(screen.getWindow().getDecorView(), id);
        if (v == null) {
            throw new AssertionError("nothing to tap: " + screen.getResources().getResourceEntryName(id));
        }
        v.performClick();
        idle();
    }

    /** Opens the add panel and taps its entry with this label (scrolling the bar to it). */
    static void add(Activity binder, String label) {
        tap(binder, R.id.btn_add_file);
        RecyclerView bar = (RecyclerView) shown(binder.getWindow().getDecorView(), R.id.add_file_recyclerView);
        for (int pos = 0; pos < bar.getAdapter().getItemCount(); pos++) {
            bar.scrollToPosition(pos);
            idle();
            for (int i = 0; i < bar.getChildCount(); i++) {
                TextView text = bar.getChildAt(i).findViewById(R.id.item_text);
                if (label.contentEquals(text.getText())) {
                    bar.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + label);
    }

    static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = shown(((ViewGroup) v).getChildAt(i), id);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static <T extends View> T shown(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = shown(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The files list. */
    static FileListAdapter files(Activity binder) {
        return (FileListAdapter) ((RecyclerView) shown(binder.getWindow().getDecorView(), R.id.recyclerView)).getAdapter();
    }

    /** Whether the file shows in the list within a few seconds (a photo is processed aside). */
    static boolean arrives(Activity binder, String name) throws InterruptedException {
        for (int i = 0; i < 50 && !listed(binder, name); i++) {
            Thread.sleep(100);
            idle();
        }
        return listed(binder, name);
    }

    static boolean listed(Activity binder, String name) {
        FileListAdapter files = files(binder);
        for (int i = 0; i < files.getItemCount(); i++) {
            if (name.equals(files.getFile(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /** The row of the files list that shows this name, scrolled to. */
    static View row(Activity binder, String name) {
        RecyclerView list = (RecyclerView) shown(binder.getWindow().getDecorView(), R.id.recyclerView);
        FileListAdapter files = (FileListAdapter) list.getAdapter();
        for (int i = 0; i < files.getItemCount(); i++) {
            if (name.equals(files.getFile(i).getName())) {
                list.scrollToPosition(i);
                idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row of a list on screen (a picker's) whose name reads the given text. */
    static View named(Activity screen, String name) {
        RecyclerView list = (RecyclerView) shown(screen.getWindow().getDecorView(), R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row named " + name);
    }

    /** The shown view, in any window (a popup, a dialog), whose text reads these words. */
    static View text(String words) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = withText(roots.get(i), words);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("nothing reads " + words);
    }

    private static View withText(View v, String words) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && words.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), words);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Picks the item that starts with these words in the list of the topmost menu or dialog. */
    static void choose(String words) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = shown(roots.get(i), ListView.class);
            if (list == null) {
                continue;
            }
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                Object item = list.getAdapter().getItem(p);
                String title = item instanceof android.view.MenuItem
                        ? String.valueOf(((android.view.MenuItem) item).getTitle()) : String.valueOf(item);
                if (title.startsWith(words)) {
                    list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getAdapter().getItemId(p));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + words);
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(instance);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's field and presses its positive button. */
    static void answer(String typed) {
        Dialog d = dialog();
        if (typed != null) {
            ((EditText) d.findViewById(R.id.editText)).setText(typed);
        }
        Button ok = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle();
    }

    /** A small picture of one colour, as a phone keeps its photos and files. */
    static File png(String name, int color) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the system picker the screen started with what the user picked. */
    static void pick(Activity screen, Intent result) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("no picker was started");
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    /**
     * Hands the result of a screen that finished back to the screen that opened it for a
     * result, as the device does.
     */
    static void returnTo(Activity opener, Activity finished) {
        ShadowActivity.IntentForResult asked = shadowOf(opener).getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("nothing was opened for a result");
        }
        shadowOf(opener).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    /** The page the pager shows. */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A finger dragged across the view. */
    static void drag(View v, float x1, float y1, float x2, float y2) {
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
    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
