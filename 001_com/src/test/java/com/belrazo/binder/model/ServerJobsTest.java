package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderView;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsView;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.binder.conversation.BinderConversationPresenter;
import app.binder.edit.BinderSettingsPresenterImpl;
import app.chooser.SelectBinderPresenterImpl;

/**
 * The jobs that rest on the stand-in server's answers, walked from the start: the files tab and
 * the file picker list a binder's folders and files, a file opens and keeps its extension when
 * renamed, a page's comments open their thread, a message's thread gets a checklist, member rows
 * show their e-mail and the meet topic carries the user's name. The binder and its files are made
 * through the program's own presenters (the main screen's new-binder and the add panel's system
 * picker are walked by their own screens' tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class ServerJobsTest {

    private UserBinder created;

    /**
     * The core keeps its state for the process: start signed out, as a device would; the user has
     * let the app record and read audio (the chat asks for it).
     */
    @Before
    public void signOut() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.RECORD_AUDIO);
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
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> V view(Class<V> type, java.util.function.BiConsumer<String, Object[]> calls) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.accept(m.getName(), args);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Creates a binder as the binder chooser does. */
    private UserBinder createBinder(String name) {
        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class, (m, args) -> {
            if ("onNewBinderCreateSuccess".equals(m)) {
                created = (UserBinder) args[0];
            }
        }));
        select.createBinder(name);
        idle();
        select.cleanup();
        return created;
    }

    /** Uploads a picture as the binder screen does with what the system picker hands back. */
    private static void upload(UserBinder binder, String name) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderConversationPresenter presenter = new BinderConversationPresenter();
        presenter.initialize(binder);
        presenter.onViewCreate(view(BinderView.class, (m, args) -> {
        }));
        idle();
        presenter.uploadResourceFile(null, png.getPath(), png.getName());
        idle();
        presenter.cleanup();
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the row or button that shows the text. */
    private static void tap(Activity screen, String text) {
        View v = findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Picks the entry of the list dialog on screen. */
    private static void pick(String entry) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItemAtPosition(i);
            String title = String.valueOf(item instanceof MenuItem ? ((MenuItem) item).getTitle() : item);
            if (entry.equals(title)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    /** Types into the dialog's field and presses its positive button. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the binder at its files tab, as a search result for a file does. */
    private static Activity openFilesTab(Activity main, UserBinder binder) throws Exception {
        Navigator.navigateToChat(main, new UserBinderVO(binder.getBinderId(), binder.getBinderId()), 1, null);
        Activity screen = StartHost.followStarted();
        idle();
        return screen;
    }

    @Test
    public void theFilesTabListsFoldersAndFilesOpensOneAndRenameKeepsItsExtension() throws Exception {
        Activity main = StartHost.boot("ann.lee");
        UserBinder binder = createBinder("Plans");
        upload(binder, "photo.png");
        upload(binder, "map.png");
        Activity screen = openFilesTab(main, binder);

        // A new folder opens at once; back at the top it stands beside the files.
        screen.findViewById(R.id.btn_add_file).performClick();
        idle();
        tap(screen, "Folder");
        answer("Designs");
        screen.onBackPressed();
        idle();
        StartHost.writePicture(screen, "/tmp/server-files-tab.png");
        View root = screen.getWindow().getDecorView();
        assertNotNull(findText(root, "Designs"));
        assertNotNull(findText(root, "photo.png"));
        assertNotNull(findText(root, "map.png"));

        tap(screen, "photo.png");
        Activity pager = StartHost.followStarted();
        assertTrue(String.valueOf(pager), pager instanceof PagerActivity);
        pager.finish();
        idle();

        ((View) findText(root, "photo.png").getParent()).findViewById(R.id.iv_info).performClick();
        idle();
        pick(screen.getString(R.string.Rename_File));
        answer("sunset");
        StartHost.writePicture(screen, "/tmp/server-files-renamed.png");
        assertNotNull(findText(root, "sunset.png"));
    }

    @Test
    public void theFilePickerListsTheBindersFiles() throws Exception {
        Activity main = StartHost.boot("ann.lee");
        UserBinder binder = createBinder("Plans");
        upload(binder, "photo.png");
        upload(binder, "map.png");
        upload(binder, "plan.png");

        // As the to-do detail's add-file opens it.
        Bundle extras = new Bundle();
        extras.putInt("action_id", 113);
        extras.putString("binder_id", binder.getBinderId());
        UIDevice.showAdaptiveUI(main, Navigator.getActivity(8), SelectFilesFragment.class, extras);
        Activity picker = StartHost.followStarted();
        StartHost.writePicture(picker, "/tmp/server-picker.png");
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // The files' header and the three files.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageCommentOpensItsThreadWhichShowsTwoComments() throws Exception {
        Activity main = StartHost.boot("ann.lee");
        UserBinder binder = createBinder("Plans");
        upload(binder, "photo.png");
        Activity files = openFilesTab(main, binder);
        tap(files, "photo.png");
        Activity pager = StartHost.followStarted();
        idle();

        pager.findViewById(R.id.page_comments).performClick();
        idle();
        Activity thread = StartHost.followStarted();
        assertNotNull("the thread opens", thread);
        for (String text : new String[]{"Looks sharp", "Ship it"}) {
            ((EditText) thread.findViewById(R.id.et_input)).setText(text);
            idle();
            thread.findViewById(R.id.btn_send).performClick();
            idle();
        }
        StartHost.writePicture(thread, "/tmp/server-page-comments.png");
        assertNotNull(findText(thread.getWindow().getDecorView(), "Looks sharp"));
        assertNotNull(findText(thread.getWindow().getDecorView(), "Ship it"));
    }

    @Test
    public void aMessagesThreadGetsAChecklistAndItsMembersShowTheirEmail() throws Exception {
        StartHost.boot("ann.lee");
        UserBinder binder = createBinder("Trip");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        // Bob is invited by e-mail as binder settings invites.
        BinderSettingsPresenterImpl settings = new BinderSettingsPresenterImpl();
        settings.initialize(vo);
        settings.onViewCreate(view(BinderSettingsView.class, (m, args) -> {
        }));
        idle();
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("bob@example.com"));
        settings.invite(invitees, false);
        idle();
        settings.cleanup();

        Bundle extras = new Bundle();
        extras.putParcelable("UserBinderVO", Parcels.wrap(new UserBinderVO(binder.getBinderId(), binder.getBinderId())));
        MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), extras);
        Activity chat = StartHost.followStarted();
        ((EditText) chat.findViewById(R.id.et_input)).setText("Pack for the trip");
        idle();
        chat.findViewById(R.id.btn_send).performClick();
        idle();

        // The message's thread: long-press, Reply.
        findText(chat.getWindow().getDecorView(), "Pack for the trip").performLongClick();
        idle();
        pick(chat.getString(R.string.Reply));
        Activity thread = StartHost.followStarted();
        thread.findViewById(R.id.btn_todo_switch).performClick();
        idle();

        thread.findViewById(R.id.layout_assign).performClick();
        idle();
        Activity assignees = StartHost.followStarted();
        StartHost.writePicture(assignees, "/tmp/server-assignees.png");
        TextView bob = findText(assignees.getWindow().getDecorView(), "bob@example.com");
        TextView subtitle = (TextView) ((View) bob.getParent()).findViewById(R.id.tv_subtitle);
        assertEquals("bob@example.com", subtitle.getText().toString());
        assertNotNull("a member without an e-mail has no second line",
                findText(assignees.getWindow().getDecorView(), "ann lee"));
        assertTrue(findText(assignees.getWindow().getDecorView(), "null") == null);
        assignees.finish();
        idle();

        thread.findViewById(R.id.layout_add_checklist).performClick();
        idle();
        ((TextView) thread.findViewById(R.id.ed_checklist_name)).setText("Luggage");
        TextView task = (TextView) thread.findViewById(R.id.ed_add_task);
        for (String name : new String[]{"Passport", "Charger"}) {
            task.setText(name);
            task.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        thread.findViewById(R.id.btn_right_text).performClick();
        idle();
        ((View) findText(thread.getWindow().getDecorView(), "Passport").getParent()).findViewById(R.id.chk_task).performClick();
        idle();
        StartHost.writePicture(thread, "/tmp/server-checklist.png");
        assertNotNull(findText(thread.getWindow().getDecorView(), "Charger"));
        assertEquals("1/2", ((TextView) thread.findViewById(R.id.tv_checklist_count)).getText().toString());
    }

    @Test
    public void theDefaultMeetTopicCarriesTheUsersName() throws Exception {
        Activity main = StartHost.boot("ann.lee");
        tap(main, main.getString(R.string.Meet));
        View bar = null;
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.btn_right_image && v.isShown()) {
                bar = v;
            }
        }
        bar.performClick();
        idle();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_schedule_meet).performClick();
        idle();
        Activity schedule = StartHost.followStarted();
        StartHost.writePicture(schedule, "/tmp/server-schedule-meet.png");
        assertEquals("ann's Meet", ((TextView) schedule.findViewById(R.id.et_meet_title)).getText().toString());
    }

    /** A reply joins the message's thread; the thread counts its replies, not the message. */
    @Test
    public void aReplyJoinsTheMessagesFlowAndIsCountedOnce() {
        StandInServer.get().signIn("ann.lee", null);
        UserBinder binder = StandInBinders.createBinder("Replies", true, false);
        BinderFeed message = StandInBinders.postComment(binder.getBinderId(), "Lunch?", null);
        assertNotNull("the Reply entry needs the message's flow", message.getFlow());
        assertEquals(0, BinderFeedUtil.getRepliesCommentCount(message));

        com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl feeds =
                new com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl();
        feeds.init(new com.belrazo.binder.model.entity.BinderObject(binder.getBinderId(), ""), null);
        final List<BinderFeed> sent = new ArrayList<>();
        feeds.sendTextMessage("Yes", null, null, null, message.getFlow().getBaseObject(), new Interactor.Callback<BinderFeed>() {
            @Override
            public void onCompleted(BinderFeed feed) {
                sent.add(feed);
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        idle();
        assertEquals(message.getFlow(), sent.get(0).getFlow());
        assertEquals("Yes", BinderFeedUtil.getComment(sent.get(0)).getText());
        assertEquals(1, BinderFeedUtil.getRepliesCommentCount(message));
        feeds.cleanup();
    }

    /** A folder has no flow: the server refuses, as the page viewer's bookmark expects. */
    @Test
    public void aFolderHasNoFlow() {
        StandInServer.get().signIn("ann.lee", null);
        UserBinder binder = StandInBinders.createBinder("Folders", false, false);
        BinderFolder folder = StandInBinders.createFolder(binder.getBinderId(), null, "Designs");
        BinderInteractorImpl interactor = new BinderInteractorImpl();
        interactor.load(binder.getBinderId(), null);
        idle();
        final int[] code = {0};
        interactor.fetchFlow(folder, new Interactor.Callback<Object>() {
            @Override
            public void onCompleted(Object flow) {
                throw new AssertionError("a folder has no flow");
            }

            @Override
            public void onError(int errorCode, String message) {
                code[0] = errorCode;
            }
        });
        idle();
        assertEquals(StandInServer.ERR_NOT_FOUND, code[0]);
    }
}
