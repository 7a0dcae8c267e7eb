package com.belrazo.binder.ui.files2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import todo.UserSteps;

/**
 * What a user does on the way through the files tab, the page viewer and the screens they open:
 * start a conversation, tap, type, drag, answer the system's pickers.
 */
final class FilesSteps {

    private FilesSteps() {
    }

    /** The device's contacts app: one contact, Ann Lee, whose card it hands out. */
    public static class DeviceContacts extends UserSteps.DeviceProvider {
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

    }

    /** The main screen the last start opened. */
    static Activity main;

    /**
     * A new user starts the program and makes a conversation (timeline "+" → group conversation
     * → invite an e-mail → Done), then opens its Files tab.
     */
    static Activity filesTab() throws Exception {
        main = StartHost.boot("files-" + System.nanoTime());
        return UserSteps.openTab(UserSteps.newConversation(main, "ann@example.com"), R.id.btn_files);
    }

    /** A picture of the screen. */
    static void picture(Activity screen, String name) {
        StartHost.writePicture(screen, "/tmp/files-" + name + ".png");
    }

    /** A picture of a dialog's window, as it stands over the screen. */
    static void picture(Dialog dialog, String name) {
        UserSteps.idle();
        View root = dialog.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        write(b, name);
    }

    /** A picture of the screen with the popup shown over it where it stands. */
    static void picture(Activity screen, PopupWindow popup, String name) {
        UserSteps.idle();
        View root = screen.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        int[] at = new int[2];
        popup.getContentView().getLocationOnScreen(at);
        canvas.translate(at[0], at[1]);
        popup.getContentView().getRootView().draw(canvas);
        write(b, name);
    }

    private static void write(Bitmap b, String name) {
        try (FileOutputStream out = new FileOutputStream("/tmp/files-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the add panel and taps its entry with this label. */
    static void add(Activity binder, String label) {
        UserSteps.add(binder, R.id.btn_add_file, label);
    }

    /** Local storage → the system's document picker → a picture of this name, the file the user picked. */
    static void addFile(Activity binder, String name, int color) throws IOException {
        add(binder, "Local");
        UserSteps.pick(binder, new Intent().setData(Uri.fromFile(png(name, color))));
    }

    /** A file added from local storage, opened in the page viewer. */
    static Activity openFile(Activity binder, String name, int color) throws Exception {
        addFile(binder, name, color);
        row(binder, name).performClick();
        UserSteps.idle();
        Activity pager = StartHost.followStarted();
        UserSteps.idle(5);
        return pager;
    }

    /** The list the screen shows (the files, a picker's). */
    private static RecyclerView shownList(Activity screen) {
        return UserSteps.find(screen.getWindow().getDecorView(), RecyclerView.class,
                v -> v.getId() == R.id.recyclerView && v.isShown());
    }

    /** The files list. */
    static FileListAdapter files(Activity binder) {
        return (FileListAdapter) shownList(binder).getAdapter();
    }

    /** Whether the file shows in the list within a few seconds (a photo is processed aside). */
    static boolean arrives(Activity binder, String name) throws InterruptedException {
        UserSteps.waitUntil(() -> listed(binder, name));
        return listed(binder, name);
    }

    static boolean listed(Activity binder, String name) {
        return position(binder, name) >= 0;
    }

    /** The position of the file of this name in the files list, or -1. */
    static int position(Activity binder, String name) {
        FileListAdapter files = files(binder);
        for (int i = 0; i < files.getItemCount(); i++) {
            if (name.equals(files.getFile(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the files list that shows this name, scrolled to. */
    static View row(Activity binder, String name) {
        int i = position(binder, name);
        if (i < 0) {
            throw new AssertionError("no row " + name);
        }
        RecyclerView list = shownList(binder);
        list.scrollToPosition(i);
        UserSteps.idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The file's menu (the info button of its row) and the item with this title in it. */
    static void chooseForFile(Activity binder, String name, int title) throws Exception {
        row(binder, name).findViewById(R.id.iv_info).performClick();
        UserSteps.idle();
        UserSteps.choose(binder.getString(title));
    }

    /** The row of a list on screen (a picker's) whose name reads the given text. */
    static View named(Activity screen, String name) {
        RecyclerView list = shownList(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row named " + name);
    }

    /** The id of the binder whose screen this is. */
    static String binderId(Activity binder) {
        return ((UserBinderVO) Parcels.unwrap(binder.getIntent().getParcelableExtra("UserBinderVO"))).toUserBinder().getBinderId();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A picture of one colour at a photo's scale, as a phone keeps its photos and files. */
    static File png(String name, int color) throws IOException {
        return UserSteps.png(name, color, 800, 600);
    }

    /**
     * Public Link → Email Link → Ann → Done: the server keeps one mail to Ann instead of sending
     * it; answers the bytes its link serves.
     */
    static byte[] emailedToAnn(Activity screen) throws Exception {
        UserSteps.choose(screen.getString(R.string.Public_Link));
        UserSteps.choose(screen.getString(R.string.Email_Link));
        Activity invite = StartHost.followStarted();
        UserSteps.tapRow(invite.findViewById(R.id.lv_invitees), 0);
        UserSteps.tap(invite, R.id.btn_right_text);
        List<String[]> mails = StandInServer.get().find("mail", "ann@example.com");
        assertEquals(1, mails.size());
        String link = (String) StandInServer.get().record(mails.get(0)[0], mails.get(0)[1]).get("link");
        try (InputStream served = new URL(link).openStream()) {
            return served.readAllBytes();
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
}
