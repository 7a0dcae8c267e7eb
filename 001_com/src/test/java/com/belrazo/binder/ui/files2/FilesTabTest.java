package com.belrazo.binder.ui.files2;

import static com.belrazo.binder.ui.files2.FilesSteps.add;
import static com.belrazo.binder.ui.files2.FilesSteps.arrives;
import static com.belrazo.binder.ui.files2.FilesSteps.chooseForFile;
import static com.belrazo.binder.ui.files2.FilesSteps.dialog;
import static com.belrazo.binder.ui.files2.FilesSteps.emailedToAnn;
import static com.belrazo.binder.ui.files2.FilesSteps.files;
import static com.belrazo.binder.ui.files2.FilesSteps.filesTab;
import static com.belrazo.binder.ui.files2.FilesSteps.listed;
import static com.belrazo.binder.ui.files2.FilesSteps.named;
import static com.belrazo.binder.ui.files2.FilesSteps.picture;
import static com.belrazo.binder.ui.files2.FilesSteps.png;
import static com.belrazo.binder.ui.files2.FilesSteps.position;
import static com.belrazo.binder.ui.files2.FilesSteps.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.answer;
import static todo.UserSteps.choose;
import static todo.UserSteps.drag;
import static todo.UserSteps.find;
import static todo.UserSteps.grant;
import static todo.UserSteps.idle;
import static todo.UserSteps.openTab;
import static todo.UserSteps.pick;
import static todo.UserSteps.returnTo;
import static todo.UserSteps.tap;
import static todo.UserSteps.tapRow;
import static todo.UserSteps.text;
import static todo.UserSteps.findList;
import static todo.UserSteps.texts;
import static todo.UserSteps.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import app.mentions.SearchTagAdapter;
import todo.AttachmentsAdapter;

/**
 * The binder's Files tab, from the start: a new user makes a conversation, opens its Files tab
 * and works with what it holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class FilesTabTest {

    /** Add → Web → an address typed and gone to: the clip screen, its page loading. */
    private static Activity clipScreen(Activity binder) throws Exception {
        add(binder, binder.getString(R.string.web));
        Activity clip = StartHost.followStarted();
        EditText address = clip.findViewById(R.id.txtAddress);
        address.setText("example.com");
        // Sending IME_ACTION_GO to the field stands in for the keyboard's Go key, which is what
        // starts the load.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Lets the load request run before the caller reads the WebView's last loaded URL.
        idle();
        return clip;
    }

    /** Local storage → the system's document picker → the file the user picked, listed. */
    private static void addFile(Activity binder, String name, int color) throws Exception {
        // Unlike arrives, this checks the listing at once without waiting, so it only fits files
        // that are listed as soon as the pick returns; the name is the failure message, so a
        // failure says which file is missing.
        FilesSteps.addFile(binder, name, color);
        assertTrue(name, listed(binder, name));
    }

    @Test
    public void filesAndFoldersAreListedSortedSelectedMovedCopiedRenamedAndDeleted() throws Exception {
        Activity binder = filesTab();
        // A new conversation shows the empty-files text; the full list of visible texts is the
        // failure message, so a failure shows what the screen held instead.
        assertTrue(texts(binder).toString(), texts(binder).contains(binder.getString(R.string.No_Files_Uploaded)));

        // A folder: the add panel's Folder entry, a name; the new folder opens.
        add(binder, binder.getString(R.string.Label_Folder));
        // Answers the folder-name prompt; the new folder opens, so its name is visible, and the
        // back-to-parent tap returns to the top level so the two files are added beside Reports,
        // not inside it.
        answer("Reports");
        assertTrue(texts(binder).contains("Reports"));
        tap(binder, R.id.btn_back_to_parent);
        addFile(binder, "report.png", 0xFF3366CC);
        addFile(binder, "budget.png", 0xFFCC9933);
        picture(binder, "list");
        assertTrue(listed(binder, "Reports"));

        // Sort by name: budget before report.
        tap(binder, R.id.tv_sort_type);
        // Robolectric draws no menu to tap, so the latest PopupMenu is fetched through its shadow
        // and its click listener is called directly with the name-sort item.
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.menu_sort_name));
        idle();
        // The sort control's label turning into File_Name shows the choice was applied, not only
        // that the menu closed.
        assertEquals(binder.getString(R.string.File_Name), ((android.widget.TextView) binder.findViewById(R.id.tv_sort_type)).getText().toString());
        // By name, "budget.png" sorts before "report.png", so its adapter position must be lower,
        // e.g. 1 against 2 with the Reports folder at 0.
        assertTrue(position(binder, "budget.png") < position(binder, "report.png"));

        // Select report.png and move it into Reports.
        tap(binder, R.id.btn_select);
        // In select mode a row click toggles selection instead of opening the file, so the header
        // counts one selected.
        row(binder, "report.png").performClick();
        idle();
        assertTrue(texts(binder).contains("1 " + binder.getString(R.string.SELECTED)));
        picture(binder, "select");
        // The move button offers a menu; Move_to opens a separate folder-picker activity.
        tap(binder, R.id.btn_file_move);
        choose(binder.getString(R.string.Move_to));
        Activity folders = StartHost.followStarted();
        picture(folders, "move");
        named(folders, "Reports").performClick();
        idle();
        // Confirms the move into the folder tapped above; the toast reports success, and since
        // listed reads only the folder on screen, report.png is gone from the top level.
        tap(folders, R.id.btn_action);
        assertEquals(binder.getString(R.string.Move_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(listed(binder, "report.png"));

        // Copy budget.png into Reports, through its menu, this binder, the folder.
        chooseForFile(binder, "budget.png", R.string.Copy_to);
        Activity copy = StartHost.followStarted();
        // The copy screen lists binders first; the first row is expected to be this binder, after
        // which its folders are shown.
        ListView binders = copy.findViewById(android.R.id.list);
        binders.performItemClick(binders.getChildAt(0), 0, 0);
        idle();
        picture(copy, "copy");
        named(copy, "Reports").performClick();
        idle();
        tap(copy, R.id.btn_action);
        assertEquals(binder.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
        // Opening Reports shows both the moved report.png and the copied budget.png; going back to
        // the parent afterwards puts the original budget.png on screen again for the rename.
        named(binder, "Reports").performClick();
        idle();
        assertTrue(listed(binder, "report.png"));
        assertTrue(listed(binder, "budget.png"));
        tap(binder, R.id.btn_back_to_parent);

        // Rename budget.png (the name keeps its extension), then delete it.
        chooseForFile(binder, "budget.png", R.string.Rename_File);
        // The user types only "plan" and the file becomes plan.png, so the rename keeps the old
        // extension.
        answer("plan");
        assertTrue(listed(binder, "plan.png"));
        chooseForFile(binder, "plan.png", R.string.Delete_File);
        // The delete confirmation is read from the dialog's decor view, and answering with null
        // confirms it without typing anything.
        List<String> asked = StartHost.visibleTexts(dialog().getWindow().getDecorView());
        assertTrue(asked.toString(), asked.contains(binder.getString(R.string.Msg_delete_file)));
        answer(null);
        assertFalse(listed(binder, "plan.png"));
        picture(binder, "after");
    }

    @Test
    public void aFileAPhotoAWhiteboardALocationAndAContactAreAdded() throws Exception {
        Activity binder = filesTab();
        tap(binder, R.id.btn_add_file);
        picture(binder, "panel");
        tap(binder, R.id.btn_close_panel);
        addFile(binder, "report.png", 0xFF3366CC);

        // A photo: Gallery → Photo → the system's photo picker.
        add(binder, binder.getString(R.string.Gallery));
        PopupMenu gallery = ShadowPopupMenu.getLatestPopupMenu();
        // The Gallery entry shows a popup with a photo choice, chosen through the shadow's
        // listener; pick then returns the picture as the system photo picker's result.
        shadowOf(gallery).getOnMenuItemClickListener().onMenuItemClick(gallery.getMenu().findItem(R.id.photo));
        idle();
        pick(binder, new Intent().setData(Uri.fromFile(png("beach.png", 0xFFCC9933))));
        // arrives waits, since a photo is processed off the main thread and is not listed at once.
        assertTrue(arrives(binder, "beach.png"));

        // A whiteboard opens in the page viewer to be drawn on.
        add(binder, binder.getString(R.string.Whiteboard));
        Activity board = StartHost.followStarted();
        // The board's class is the failure message, so a wrong screen is named if it is not the
        // page viewer.
        assertTrue(String.valueOf(board), board instanceof PagerActivity);
        board.finish();
        assertTrue(files(binder).getItemCount() > 3);
        // The board the viewer shows is listed.
        assertTrue(texts(board).toString(), texts(board).stream().anyMatch(t -> t.startsWith("Whiteboard") && listed(binder, t)));

        // A location: the picker's map dragged to a place, Send.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        add(binder, binder.getString(R.string.Location));
        Activity places = StartHost.followStarted();
        // The location picker may hold more than one view with the map id, so only the shown one
        // is dragged.
        View map = find(places.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.map && v.isShown());
        drag(map, 160, 100, 60, 40);
        picture(places, "location");
        tap(places, R.id.btn_right_text);
        // After Send, control returns to the binder screen; the location is listed under its
        // bracketed label, and arrives waits for it.
        returnTo(binder, places);
        assertTrue(arrives(binder, "[" + binder.getString(R.string.Location) + "]"));

        // A contact: the device's contacts app hands back Ann's card.
        grant(Manifest.permission.READ_CONTACTS);
        // Robolectric has no contacts app, so a ResolveInfo is registered for ACTION_PICK on the
        // contacts URI, making that intent resolve to an activity.
        ResolveInfo contactsApp = new ResolveInfo();
        contactsApp.activityInfo = new ActivityInfo();
        contactsApp.activityInfo.packageName = "com.android.contacts";
        contactsApp.activityInfo.name = "Contacts";
        shadowOf(binder.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setData(ContactsContract.Contacts.CONTENT_URI), contactsApp);
        // DeviceContacts is registered under the contacts authority; it answers every query with
        // one lookup key and every asset open with a vCard, whose FN line names the added file,
        // here with a .vcf suffix.
        Robolectric.setupContentProvider(FilesSteps.DeviceContacts.class, "com.android.contacts");
        add(binder, binder.getString(R.string.Contacts));
        // The picked contact is row 1 under the contacts content URI; the provider above ignores
        // the id.
        pick(binder, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        assertTrue(arrives(binder, "Ann Lee.vcf"));
        picture(binder, "added");
    }

    @Test
    public void aWebNoteAndAWebClipAreSaved() throws Exception {
        Activity binder = filesTab();

        // The note: the editor page answers Done's save request with what the user typed.
        add(binder, binder.getString(R.string.Note));
        Activity note = StartHost.followStarted();
        picture(note, "note");
        // Done asks the editor page for its HTML; since Robolectric runs no page JavaScript, the
        // test calls the registered HtmlEditor interface's saveHtml itself, as the page would.
        tap(note, R.id.btn_right_text);
        WebView editor = note.findViewById(R.id.cw_wv_editor);
        Object page = shadowOf(editor).getJavascriptInterface("HtmlEditor");
        Method save = page.getClass().getDeclaredMethod("saveHtml", String.class);
        // getDeclaredMethod can return a method that is not public, so access is opened before
        // invoking it.
        save.setAccessible(true);
        save.invoke(page, "<p>Agenda for Monday</p>");
        idle(5);
        assertTrue(note.isFinishing());
        // The saved note is listed under the text the user typed.
        assertTrue(listed(binder, "Agenda for Monday"));

        // The clip: an address, Clip, the area the frame holds.
        Activity clip = clipScreen(binder);
        // The address typed without a scheme is loaded with https added in front.
        assertEquals("https://example.com", shadowOf((WebView) clip.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(clip, R.id.btnClip);
        picture(clip, "clip");
        text(clip.getString(R.string.Clip_Area)).performClick();
        idle(5);
        assertTrue(clip.isFinishing());
        // Counts the .jpg rows: exactly one clip must be saved for the one clip taken.
        int clips = 0;
        FileListAdapter list = files(binder);
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getFile(i).getName().endsWith(".jpg")) {
                clips++;
            }
        }
        assertEquals(1, clips);
    }

    /** A web clip is kept as clipped: the thumbnail written just after it doesn't take its place. */
    @Test
    public void aWebClipIsKeptAsClippedNotAsItsThumbnail() throws Exception {
        Activity binder = filesTab();
        Activity clip = clipScreen(binder);
        // The WebView's size is the upper bound the clipped page's size is checked against.
        WebView page = clip.findViewById(R.id.webview);
        tap(clip, R.id.btnClip);
        text(clip.getString(R.string.Clip_Area)).performClick();
        idle(5);
        FileListAdapter list = files(binder);
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getFile(i).getName().endsWith(".jpg")) {
                // The file's source is cast to BinderFile to read the size of its first page, the
                // stored clip.
                BinderPage kept = ((BinderFile) list.getFile(i).getSource()).getFirstPage();
                // A part of the page, no larger than the page it was cut from.
                String size = kept.getWidth() + "x" + kept.getHeight();
                assertTrue(size, kept.getWidth() > 0 && kept.getWidth() <= page.getWidth());
                assertTrue(size, kept.getHeight() > 0 && kept.getHeight() <= page.getHeight());
                // Returns at the first .jpg; if the loop finds none, the AssertionError after it
                // fails the test.
                return;
            }
        }
        throw new AssertionError("no clip listed");
    }

    @Test
    public void aToDoIsAddedToAFileAndListsTheFileAsItsAttachment() throws Exception {
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        chooseForFile(binder, "report.png", R.string.Add_a_To_Do);
        picture(dialog(), "todo");
        answer("Review the report");
        // The toast confirms the to-do was created from the file's menu.
        assertEquals(binder.getString(R.string.New_To_Do_added), ShadowToast.getTextOfLatestToast());

        // My To-Dos (global search) → the to-do → its attachments: the file, which opens.
        binder.onBackPressed();
        idle();
        tap(FilesSteps.main, R.id.global_search_button);
        Activity search = StartHost.followStarted();
        ListView tags = findList(search.getWindow().getDecorView(), SearchTagAdapter.class);
        // The third tag row of the search screen is expected to be My To-Dos, and the first to-do
        // row is the one just added.
        tapRow(tags, 2);
        ListView todos = findList(search.getWindow().getDecorView(), TodoListAdapter.class);
        todos.performItemClick(todos.getChildAt(0), 0, 0);
        Activity todo = StartHost.followStarted();
        // Opening the attachments section shows report.png; tapping the first row of the shown
        // attachments list opens it in a new screen that shows the file's name.
        tap(todo, R.id.layout_attachment);
        picture(todo, "todo-attachments");
        assertTrue(texts(todo).toString(), texts(todo).contains("report.png"));
        find(todo.getWindow().getDecorView(), RecyclerView.class,
                v -> v.isShown() && v.getAdapter() instanceof AttachmentsAdapter).getChildAt(0).performClick();
        idle();
        Activity page = StartHost.followStarted();
        assertTrue(texts(page).toString(), texts(page).contains("report.png"));
    }

    @Test
    public void aFilesInfoNamesItsTypeAndUploader() throws Exception {
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        chooseForFile(binder, "report.png", R.string.File_Info);
        Activity info = StartHost.followStarted();
        picture(info, "info");
        List<String> shown = texts(info);
        // Each value under its label; the uploader is the user, named from the start's token.
        assertEquals("report.png", shown.get(shown.indexOf(binder.getString(R.string.Name)) + 1));
        assertEquals("png", shown.get(shown.indexOf(binder.getString(R.string.File_Type)) + 1));
        // filesTab boots with the token "files-" plus nanoTime, and the uploader's name comes from
        // it, so only the prefix is fixed.
        assertTrue(shown.get(shown.indexOf(binder.getString(R.string.Uploaded_By)) + 1).startsWith("files-"));
    }

    @Test
    public void filesOfTheBinderArePickedAndCopiedIn() throws Exception {
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        addFile(binder, "budget.png", 0xFFCC9933);

        // The add panel's Binder entry opens this binder's files at once, to pick from.
        add(binder, binder.getString(R.string.Binder));
        Activity picker = StartHost.followStarted();
        named(picker, "budget.png").performClick();
        idle();
        picture(picker, "picker");
        // Adding budget.png from the binder picker copies it in beside the original, so two rows
        // carry that name.
        tap(picker, R.id.action_add_btn);
        assertTrue(picker.isFinishing());
        int copies = 0;
        FileListAdapter list = files(binder);
        for (int i = 0; i < list.getItemCount(); i++) {
            if ("budget.png".equals(list.getFile(i).getName())) {
                copies++;
            }
        }
        assertEquals(2, copies);
    }

    @Test
    public void aLinkIsInsertedIntoAWebNote() throws Exception {
        Activity binder = filesTab();
        add(binder, binder.getString(R.string.Note));
        Activity note = StartHost.followStarted();
        tap(note, R.id.cw_btn_link);
        // The link dialog is a DialogFragment found by its tag in the note activity's fragment
        // manager.
        Dialog link = ((DialogFragment) ((FragmentActivity) note).getSupportFragmentManager()
                .findFragmentByTag("link_edit_dialog")).getDialog();
        ((EditText) link.findViewById(R.id.cw_et_link_url)).setText("example.com");
        ((EditText) link.findViewById(R.id.cw_et_link_title)).setText("Example");
        picture(link, "link");
        link.findViewById(R.id.cw_btn_insert).performClick();
        idle();
        assertFalse(link.isShowing());
        assertEquals("mx_editor.execCommand('insertHTML', '<a href=\"http://example.com\">Example</a>');",
                shadowOf((WebView) note.findViewById(R.id.cw_wv_editor)).getLastEvaluatedJavascript());
    }

    @Test
    public void aPictureAndATextFileAreDownloadedAndADeletedOneIsNot() throws Exception {
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        // A plain text file is written to the cache directory and picked through Local, like the
        // picture.
        File notes = new File(binder.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "Agenda for Monday".getBytes());
        add(binder, "Local");
        pick(binder, new Intent().setData(Uri.fromFile(notes)));
        assertTrue(listed(binder, "notes.txt"));
        picture(binder, "download-list");

        // Each row's menu → Download: the file lands in Downloads and the dialog closes.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // png is called again with the same name and colour to get a file with the bytes expected
        // in Downloads.
        for (File kept : new File[]{png("report.png", 0xFF3366CC), notes}) {
            chooseForFile(binder, kept.getName(), R.string.Download);
            Dialog downloading = dialog();
            picture(downloading, "downloading-" + kept.getName());
            // Downloading runs in the background; the dialog closing marks its end, after which
            // the file in Downloads must match byte for byte.
            waitUntil(() -> !downloading.isShowing());
            assertFalse(downloading.isShowing());
            assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(new File(downloads, kept.getName()).toPath()));
        }

        // Deleted on the server while its menu is open: nothing is saved and the dialog closes.
        addFile(binder, "budget.png", 0xFFCC9933);
        // The menu is opened first and the file removed from the server after, so the app still
        // shows the file when Download is chosen.
        row(binder, "budget.png").findViewById(R.id.iv_info).performClick();
        idle();
        StandInServer.get().remove(FilesSteps.binderId(binder), files(binder).getFile(position(binder, "budget.png")).getSource().getId());
        choose(binder.getString(R.string.Download));
        Dialog downloading = dialog();
        waitUntil(() -> !downloading.isShowing());
        assertFalse(downloading.isShowing());
        // The download fails quietly: the dialog closes and no budget.png is written.
        assertFalse(new File(downloads, "budget.png").exists());
        picture(binder, "download-after");
    }

    @Test
    public void aFilesPublicLinkIsSharedAndServesTheFile() throws Exception {
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        chooseForFile(binder, "report.png", R.string.Share);
        picture(dialog(), "share-options");
        choose(binder.getString(R.string.Public_Link));
        picture(dialog(), "share-link");
        choose(binder.getString(R.string.More));
        // More hands the link to a system share; the next started intent is an ACTION_SEND whose
        // EXTRA_TEXT holds the link, fetched and compared with the uploaded bytes.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        try (InputStream served = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(png("report.png", 0xFF3366CC).toPath()), served.readAllBytes());
        }
    }

    @Test
    public void aFilesLinkIsEmailedToAMember() throws Exception {
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        // emailedToAnn goes on from the share menu this opens: it picks Public Link, emails the
        // link to the conversation's member and fetches what the link serves.
        chooseForFile(binder, "report.png", R.string.Share);
        // The server keeps the mail to Ann instead of sending it; its link serves the file.
        assertArrayEquals(Files.readAllBytes(png("report.png", 0xFF3366CC).toPath()), emailedToAnn(binder));
    }

    /** An add panel kept in the old settings form with every entry off still opens, and a file is added. */
    @Test
    public void anOldEmptyAddPanelSettingStillLetsAFileBeAdded() throws Exception {
        // The preference is written before filesTab boots, so the program reads it at start;
        // commit writes it at once, before the next line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("apps", android.content.Context.MODE_PRIVATE)
                .edit().putString("ids", "").commit();
        Activity binder = filesTab();
        addFile(binder, "report.png", 0xFF3366CC);
        assertTrue(arrives(binder, "report.png"));
    }

    /** A folder renamed and deleted, a file renamed and another deleted: the chat tells each by its name. */
    @Test
    public void renamesAndDeletionsAreToldInTheChatByName() throws Exception {
        Activity binder = filesTab();
        add(binder, binder.getString(R.string.Label_Folder));
        answer("Reports");
        tap(binder, R.id.btn_back_to_parent);
        addFile(binder, "report.png", 0xFF3366CC);
        addFile(binder, "budget.png", 0xFFCC9933);
        // Folders have the same info button as files, so the folder menu opens the same way.
        chooseForFile(binder, "Reports", R.string.Rename_Folder);
        answer("Q1");
        chooseForFile(binder, "report.png", R.string.Rename_File);
        answer("plan");
        chooseForFile(binder, "budget.png", R.string.Delete_File);
        answer(null);
        // The folder is deleted under its new name Q1.
        chooseForFile(binder, "Q1", R.string.Delete_Folder);
        answer(null);

        // The chat of the same binder must tell each change; the suffix checks allow for the
        // generated user name in front, while the folder deletion is matched as a whole text.
        openTab(binder, R.id.btn_chat);
        picture(binder, "chat-told");
        List<String> told = texts(binder);
        assertTrue(told.toString(), told.stream().anyMatch(t -> t.endsWith(" renamed a folder to Q1")));
        assertTrue(told.toString(), told.stream().anyMatch(t -> t.endsWith(" renamed a file to plan.png")));
        assertTrue(told.toString(), told.stream().anyMatch(t -> t.endsWith(" deleted pages of budget.png")));
        assertTrue(told.toString(), told.contains("Deleted the folder Q1"));
    }
}
