/*
 * Walks binder settings the way a user does, through real screens. Each test opens a chat via
 * ChatWalk, taps its title to start the settings activity, clicks rows, cells and buttons, and
 * checks the screen and the model afterwards. Helpers find views by their visible text and climb
 * to the enclosing member row or TableCellView. Every click is followed by idle, so posted work
 * settles before the next step. StartHost.followStarted turns the last started intent into the
 * next activity, and writePicture saves screenshots; native graphics mode makes the saved pixels
 * readable.
 */
package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.confirm;
import static todo.UserSteps.findText;
import static todo.UserSteps.idle;
import static todo.UserSteps.keep;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.chat.ChatWalk;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.binder.edit.BinderInfoEditFragment;
import members.MemberListAdapter;
import todo.UserSteps;

/**
 * Binder settings as a user meets them: the title of the chat screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class BinderSettingsScreenTest {

    @Test
    public void aChatsSettingsShowMembersAddOneChangeARoleAndSetNotificationsEmailAndLeave() throws Exception {
        // openGroupChat yields a chat with three members, which the header count "Members (3)"
        // confirms.
        Activity chat = ChatWalk.openGroupChat();
        Activity settings = openSettings(chat);
        View screen = settings.getWindow().getDecorView();
        assertNotNull(findText(screen, "Members (3)"));
        StartHost.writePicture(settings, "/tmp/chat-settings.png");

        // Invite one more: the invite screen's result comes back to the settings.
        clickMemberRow(screen, "Invite");
        Activity invite = StartHost.followStarted();
        UserSteps.invite(invite, "dan@example.test");
        UserSteps.returnTo(settings, invite);
        assertNotNull(findText(screen, "Members (4)"));

        // Make Viewer.
        clickMemberRow(screen, "bob@example.test");
        UserSteps.chooseMenuItem("Make Viewer");
        View bob = memberRow(screen, "bob@example.test");
        assertEquals("Viewer\u200A", ((TextView) bob.findViewById(R.id.tv_member_role)).getText().toString());

        // Notification level: nothing.
        clickCell(screen, "Notifications");
        settings.findViewById(R.id.line_nothing).performClick();
        idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.chk_nothing).getVisibility());
        StartHost.writePicture(settings, "/tmp/chat-notifications.png");
        settings.onBackPressed();
        idle();

        clickCell(screen, "Binder Email Address");
        TextView email = settings.findViewById(R.id.tv_binder_email);
        assertTrue(email.getText().toString().contains("@"));
        StartHost.writePicture(settings, "/tmp/chat-binder-email.png");
        settings.onBackPressed();
        idle();

        // The owner deletes the chat and is back on the main screen.
        settings.findViewById(R.id.tv_delete_binder).performClick();
        idle();
        // confirm answers the dialog that the delete button opened; only after it does the
        // settings activity finish.
        confirm();
        assertTrue(settings.isFinishing());
    }

    /** Past five members the list shows five, Invite and the see-all row: Invite stays offered. */
    @Test
    public void aChatOfSixMembersStillOffersInvite() throws Exception {
        // Three members plus three invited gives 6, past the five the list shows, so Invite is
        // looked up by its text.
        Activity settings = openSettings(ChatWalk.openGroupChat());
        View screen = settings.getWindow().getDecorView();
        clickMemberRow(screen, "Invite");
        Activity invite = StartHost.followStarted();
        UserSteps.invite(invite, "dan@example.test", "eve@example.test", "fay@example.test");
        UserSteps.returnTo(settings, invite);
        assertNotNull(findText(screen, "Members (6)"));
        assertNotNull(findText(screen, "Invite"));
    }

    /** In a chat that Ann owns, the user leaves: the screens close and the chat leaves the timeline. */
    @Test
    public void aMemberLeavesAChatAnotherOwns() throws Exception {
        Activity main = ChatWalk.boot();
        // Sets up a binder shared by another user; openBinder then finds it on the main screen by
        // the text given.
        UserSteps.sharedBinder("ann", "chat-token", "Lunch", true);
        Activity chat = UserSteps.openBinder(main, "ann");
        Activity settings = openSettings(chat);
        // For a non-owner the same button reads Leave instead of offering deletion.
        assertEquals(settings.getString(R.string.Leave), ((TextView) settings.findViewById(R.id.tv_delete_binder)).getText().toString());
        StartHost.writePicture(settings, "/tmp/chat-leave.png");
        settings.findViewById(R.id.tv_delete_binder).performClick();
        idle();
        confirm();
        assertTrue(settings.isFinishing());
        // Leaving finishes both the settings and the chat beneath it, and the main screen no
        // longer shows the binder's text.
        assertTrue(chat.isFinishing());
        StartHost.writePicture(main, "/tmp/chat-left.png");
        assertNull(findText(main.getWindow().getDecorView(), "ann"));
    }

    @Test
    public void aBindersNameDescriptionCoverAreEditedAndItIsDuplicated() throws Exception {
        Activity main = ChatWalk.boot();
        // No screen of the program makes a binder that is not a chat: the server has one for the
        // user, and the timeline lists it.
        new UserBindersInteractorImpl().createBinder("Project", keep(new Object[1]));
        // keep stores the callback's result in the one-slot array; idle lets the creation finish
        // so the timeline lists the binder.
        idle();
        Activity chat = UserSteps.openBinder(main, "Project");
        Activity settings = openSettings(chat);

        settings.findViewById(R.id.layout_binder_name).performClick();
        idle();
        // The edit fragment is looked up by class in the settings' fragment manager, and its root
        // view is used to reach its own rows.
        View edit = ChatWalk.find(((FragmentActivity) settings).getSupportFragmentManager(), BinderInfoEditFragment.class).getView();

        // An empty name is refused: the editor stays.
        edit.findViewById(R.id.layout_binder_name).performClick();
        idle();
        EditText name = settings.findViewById(R.id.et_name);
        name.setText("");
        // btn_right_text is the save action on both the name and the description pages, so the
        // same id is tapped for each.
        settings.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertTrue(name.isShown());
        name.setText("Project X");
        settings.findViewById(R.id.btn_right_text).performClick();
        idle();
        // A successful save closes the name page and updates the edit fragment's name row.
        assertEquals("Project X", ((TextView) edit.findViewById(R.id.tv_binder_name)).getText().toString());

        edit.findViewById(R.id.layout_description).performClick();
        idle();
        ((EditText) settings.findViewById(R.id.et_des)).setText("Plans and notes");
        settings.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertEquals("Plans and notes", ((TextView) edit.findViewById(R.id.tv_description)).getText().toString());

        // A cover from the gallery.
        edit.findViewById(R.id.layout_binder_cover).performClick();
        idle();
        settings.findViewById(R.id.btn_choose_photo).performClick();
        idle();
        // pick hands the intent to settings as the picker's answer; the picked file is a 20 by 20
        // PNG.
        UserSteps.pick(settings, new Intent().setData(Uri.fromFile(UserSteps.png("cover.png", 0xFFFF0000, 20, 20))));
        // Once a cover is picked, the photo chooser is no longer on the screen.
        assertNull(settings.findViewById(R.id.btn_choose_photo));
        StartHost.writePicture(settings, "/tmp/chat-binder-edit.png");
        settings.onBackPressed();
        idle();
        assertNotNull(findText(settings.getWindow().getDecorView(), "Project X"));
        assertNotNull(findText(settings.getWindow().getDecorView(), "Plans and notes"));
        StartHost.writePicture(settings, "/tmp/chat-binder-settings.png");

        settings.findViewById(R.id.tv_duplicate_binder).performClick();
        idle();
        // Duplication is confirmed by a toast carrying the Copy_Done string.
        assertEquals(settings.getString(R.string.Copy_Done), ShadowToast.getTextOfLatestToast());
        Object[] binders = new Object[1];
        // The copy is found among all binders as a name that starts with the edited name but isn't
        // equal to it, so the original never matches.
        new UserBindersInteractorImpl().retrieveBinders(true, keep(binders));
        idle();
        UserBinder copy = null;
        for (Object binder : (java.util.Collection<?>) binders[0]) {
            if (((UserBinder) binder).getName().startsWith("Project X") && !"Project X".equals(((UserBinder) binder).getName())) {
                copy = (UserBinder) binder;
            }
        }
        assertNotNull(copy);
    }

    /** A cover chosen in the binder's Edit shows on the binder's row of the timeline too. */
    @Test
    public void aNewCoverShowsOnTheTimelineRow() throws Exception {
        Activity main = ChatWalk.boot();
        new UserBindersInteractorImpl().createBinder("Project", keep(new Object[1]));
        idle();
        Activity chat = UserSteps.openBinder(main, "Project");
        Activity settings = openSettings(chat);
        // After the pick, two Backs close the editor and the settings, and the chat's Back returns
        // to the timeline.
        chooseCoverPhoto(settings);
        UserSteps.pick(settings, new Intent().setData(Uri.fromFile(UserSteps.png("cover.png", Color.RED, 20, 20))));
        settings.onBackPressed();
        idle();
        settings.onBackPressed();
        chat.onBackPressed();
        UserSteps.idle(5);
        StartHost.writePicture(main, "/tmp/chat-cover-timeline.png");
        View cover = UserSteps.find(UserSteps.rowOf(findText(main.getWindow().getDecorView(), "Project")), BinderCoverContainer.class, v -> true);
        // The cover's window position plus half its size gives its centre; for example, a 40 by 40
        // cover at (10, 100) is read at (30, 120). That pixel in the saved picture must be red,
        // like the picked PNG.
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        assertEquals(Color.RED, BitmapFactory.decodeFile("/tmp/chat-cover-timeline.png").getPixel(at[0] + cover.getWidth() / 2, at[1] + cover.getHeight() / 2));
    }

    /** Binder name → cover → Choose photo, up to the device's picker. */
    private static void chooseCoverPhoto(Activity settings) {
        settings.findViewById(R.id.layout_binder_name).performClick();
        idle();
        // The cover row lives in the edit fragment's view, so that fragment is looked up first.
        ChatWalk.find(((FragmentActivity) settings).getSupportFragmentManager(), BinderInfoEditFragment.class).getView()
                .findViewById(R.id.layout_binder_cover).performClick();
        idle();
        settings.findViewById(R.id.btn_choose_photo).performClick();
        idle();
    }

    /** A documents app: it names the picked file but gives no file path. */
    public static class DeviceDocuments extends UserSteps.DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the query asks for, it answers one row with only a _display_name column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"cover.png"});
            return cursor;
        }
    }

    /** A cover picked through a provider that gives no file path: the editor stays, nothing breaks. */
    @Test
    public void aCoverFromAProviderWithoutAFilePathLeavesTheEditor() throws Exception {
        Activity main = ChatWalk.boot();
        new UserBindersInteractorImpl().createBinder("Project", keep(new Object[1]));
        idle();
        Activity settings = openSettings(UserSteps.openBinder(main, "Project"));
        chooseCoverPhoto(settings);
        // Registers the provider under the "documents" authority, so the content URI below
        // resolves to DeviceDocuments.
        Robolectric.setupContentProvider(DeviceDocuments.class, "documents");
        UserSteps.pick(settings, new Intent().setData(Uri.parse("content://documents/document/cover.png")));
        // The chooser still closes and the settings still show the binder name, so the screen
        // survived the pick.
        assertNull(settings.findViewById(R.id.btn_choose_photo));
        assertNotNull(findText(settings.getWindow().getDecorView(), "Project"));
    }

    @Test
    public void theChatsBeginningHeaderLinksEditTheDescriptionAndShowTheEmail() throws Exception {
        Activity main = ChatWalk.boot();
        new UserBindersInteractorImpl().createBinder("Plans", keep(new Object[1]));
        idle();
        Activity chat = UserSteps.openBinder(main, "Plans");
        // chatList gives the chat's message list, whose header shows the binder name and the links
        // used below.
        View list = ChatWalk.chatList(chat);
        assertNotNull(findText(list, "Plans"));

        findText(list, chat.getString(R.string.Binder_Email_Address)).performClick();
        idle();
        // The email link starts its own activity, unlike the settings pages; finish closes it
        // before the next step.
        Activity email = StartHost.followStarted();
        assertTrue(((TextView) email.findViewById(R.id.tv_binder_email)).getText().toString().contains("@"));
        email.finish();

        chat.findViewById(R.id.tv_description).performClick();
        idle();
        // The description link opens a dialog rather than an activity. Its text field is filled
        // and confirm saves it, after which the header shows the new text.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editText)).setText("About the plans");
        confirm();
        assertNotNull(findText(list, "About the plans"));
        StartHost.writePicture(chat, "/tmp/chat-header.png");
    }

    /**
     * The account's binder notifications are off (set on another device): a chat's Notifications
     * lead to the account's, where the user turns them on and goes Back.
     */
    @Test
    public void theAccountNotificationSettingsOpenFromAChatsAndCloseByBack() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        // The level is changed before the settings open, so they read it. The switch later is
        // expected to bring it to 0.
        MyProfileInteractorImpl.getInstance().setBinderNotificationLevel(20, null);
        Activity settings = openSettings(chat);
        clickCell(settings.getWindow().getDecorView(), "Notifications");
        settings.findViewById(R.id.tv_go_account_settings).performClick();
        idle();
        Activity account = StartHost.followStarted();
        account.findViewById(R.id.switch_binder).performClick();
        idle();
        assertEquals(0, MyProfileInteractorImpl.getInstance().getCurrentUser().getBinderNotificationLevel());
        View back = account.findViewById(R.id.btn_left_text);
        StartHost.writePicture(account, "/tmp/account-notifications.png");
        // Back must be visible before it is clicked, and clicking it is expected to finish the
        // account activity.
        assertTrue(back.isShown());
        back.performClick();
        idle();
        assertTrue(account.isFinishing());
    }

    /** The owner, of an org, turns on Approve New Members: it is still on when the settings open again. */
    @Test
    public void approveNewMembersStaysOnWhenTheSettingsOpenAgain() throws Exception {
        ChatWalk.boot();
        Application app = RuntimeEnvironment.getApplication();
        // Relaunches the app's own launch intent as a different user in org "org1".
        // FLAG_ACTIVITY_NEW_TASK is required because an application context, not an activity,
        // starts it.
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(LoginActivity.EXTRA_UNIQUE_ID, "olga").putExtra(LoginActivity.EXTRA_ORG_ID, "org1")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity main = StartHost.followStarted();
        new UserBindersInteractorImpl().createBinder("Project", keep(new Object[1]));
        idle();
        Activity chat = UserSteps.openBinder(main, "Project");
        Activity settings = openSettings(chat);
        // The switch inside the cell is clicked directly, not the cell around it.
        cell(settings.getWindow().getDecorView(), "Approve New Members").getSwitchView().performClick();
        idle();
        // Finishing and reopening from the chat builds a new settings activity, so the checked
        // switch has to come from stored state.
        settings.finish();
        idle();
        settings = openSettings(chat);
        StartHost.writePicture(settings, "/tmp/chat-approve-members.png");
        assertTrue(cell(settings.getWindow().getDecorView(), "Approve New Members").getSwitchView().isChecked());
    }

    /** The bar's Close, after a visit to Notifications and Back, closes the settings: the chat shows again. */
    @Test
    public void closeInTheBarClosesTheSettings() throws Exception {
        Activity chat = ChatWalk.openGroupChat();
        Activity settings = openSettings(chat);
        clickCell(settings.getWindow().getDecorView(), "Notifications");
        UserSteps.tap(settings, "Back");
        StartHost.writePicture(settings, "/tmp/chat-settings-back.png");
        UserSteps.tap(settings, "Close");
        assertTrue(settings.isFinishing());
        assertFalse(chat.isFinishing());
    }

    // The title tap starts the settings activity; idle lets the click's work run, then
    // followStarted builds the activity from the recorded intent.
    private static Activity openSettings(Activity chat) throws Exception {
        chat.findViewById(R.id.layout_title).performClick();
        idle();
        return StartHost.followStarted();
    }

    private static View memberRow(View screen, String text) {
        View row = findText(screen, text);
        // Climbs the parent chain from the text view to the first view tagged with a
        // MemberViewHolder, which is the whole row; the text is expected to sit inside a member
        // row.
        while (!(row.getTag() instanceof MemberListAdapter.MemberViewHolder)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void clickMemberRow(View screen, String text) {
        memberRow(screen, text).performClick();
        idle();
    }

    private static TableCellView cell(View screen, String text) {
        View cell = findText(screen, text);
        // Same climb, stopping at the first TableCellView ancestor, so text inside a cell maps to
        // the whole clickable cell.
        while (!(cell instanceof TableCellView)) {
            cell = (View) cell.getParent();
        }
        return (TableCellView) cell;
    }

    // Click plus idle, so the page the cell opens is on screen when the call returns.
    private static void clickCell(View screen, String text) {
        cell(screen, text).performClick();
        idle();
    }
}
