/*
 * Runs the to-do features end to end through real activities, using the UserSteps helpers and
 * StartHost's tab shadows. Tests create conversations and work the To-Do tab, the detail's fields,
 * comments, attachments, copy, move and delete, My To-Dos in global search, HighLights and flow
 * navigation. They check visible texts, list rows, adapter objects and toasts, and many save
 * screenshots under native graphics mode. The fields binderScreen and mainScreen are filled by the
 * steps that open those screens, chiefly openTodo, and later steps read them back, so a test must
 * run such a step before using either field.
 */
package todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.chooseMenuItem;
import static todo.UserSteps.clickable;
import static todo.UserSteps.confirm;
import static todo.UserSteps.findList;
import static todo.UserSteps.idle;
import static todo.UserSteps.newConversation;
import static todo.UserSteps.pressOk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.binder.share.SearchFilterItem;
import app.mentions.SearchTagAdapter;

/**
 * The to-do jobs as a user meets them: a new conversation's To-Do tab, the to-do's detail, and
 * My To-Dos from the global search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class TodoScreensTest {

    /** The chat screen's permissions, granted before. */
    @Before
    public void allow() {
        // Granted before every test method, since each test builds its screens anew.
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void binderTodosAreCreatedSortedAndOpened() throws Exception {
        // newConversation returns the conversation's activity and openTab shows its To-Do tab;
        // mainScreen is assigned inline so later steps can reach the main screen.
        Activity binder = UserSteps.openTab(newConversation(mainScreen = UserSteps.start(), "ann@example.com"), R.id.btn_todo);
        View creation = binder.findViewById(R.id.todo_creation_container);
        addTodos(creation, "Pay rent", "Buy milk");
        // A blank to-do is refused.
        ((EditText) creation.findViewById(R.id.et_input)).setText("   ");
        // The whitespace-only input goes through the same send button, and the row count of 2
        // below shows it added nothing.
        creation.findViewById(R.id.btn_send).performClick();
        idle();

        ListView rows = findList(binder.getWindow().getDecorView(), TodoListAdapter.class);
        assertEquals(2, rows.getCount());
        creation.findViewById(R.id.iv_sort).performClick();
        // Robolectric keeps the most recent PopupMenu; its click listener is called directly with
        // the alphabetical item, as a user's choice would.
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.menu_sort_alphabetically));
        idle();
        // Alphabetical order puts the second-added to-do ahead of the first.
        assertEquals("Buy milk", ((AbsTodo) rows.getItemAtPosition(0)).getName());
        StartHost.writePicture(binder, "/tmp/todos-binder-tab.png");

        // A click on the first row starts the detail, and followStarted is used to get that
        // started activity.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = StartHost.followStarted();
        View bar = ((MXStackActivity) detail).getActionBarView();
        assertTrue(StartHost.visibleTexts(bar).contains(detail.getString(R.string.ToDo_Info)));
        assertEquals("Buy milk", ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
        // Each of the five property rows must show an icon drawable.
        for (int icon : new int[] {R.id.iv_des_icon, R.id.iv_priority_icon, R.id.iv_due_date_icon,
                R.id.iv_assignee_icon, R.id.iv_remind_icon}) {
            assertNotNull(((ImageView) detail.findViewById(icon)).getDrawable());
        }
        StartHost.writePicture(detail, "/tmp/todos-detail.png");
    }

    @Test
    public void aTodoIsEditedInEveryField() throws Exception {
        Activity detail = openTodo("Buy milk");
        View root = detail.getWindow().getDecorView();

        // A tap on the priority row, with no picker in between, gives the value later shown as
        // Important.
        detail.findViewById(R.id.layout_priority).performClick();
        idle();
        // The due date and the reminder are picked in the date picker, the reminder's hour next.
        detail.findViewById(R.id.layout_due_date).performClick();
        pressOk(detail, "FLOW_DUE_DATE_DLG");
        detail.findViewById(R.id.layout_remind_me).performClick();
        pressOk(detail, "REMIND_DATE_PICKER");
        pressOk(detail, "REMIND_TIME_PICKER");
        // The assignee is picked on its own screen, which hands the member back.
        detail.findViewById(R.id.layout_assign).performClick();
        Activity assignees = StartHost.followStarted();
        ListView members = findList(assignees.getWindow().getDecorView(), ListAdapter.class);
        StartHost.writePicture(assignees, "/tmp/todos-assignee.png");
        // Row index 1 is the member picked; picking closes the assignee screen, as the next check
        // confirms.
        UserSteps.tapRow(members, 1);
        assertTrue(assignees.isFinishing());
        // The detail must be back in front before the picked member can show there.
        UserSteps.returnTo(detail, assignees);
        // Title and description are saved when the field is left.
        EditText title = (EditText) detail.findViewById(R.id.tv_todo_title);
        View input = detail.findViewById(R.id.et_input);
        // Moving focus to the input bar after each edit is the step that leaves the field.
        title.requestFocus();
        title.setText("Buy oat milk");
        input.requestFocus();
        // The description reads as text until tapped, which brings up the editable field used
        // next.
        detail.findViewById(R.id.tv_todo_des).performClick();
        EditText description = (EditText) detail.findViewById(R.id.ed_todo_des);
        description.setText("Two liters");
        input.requestFocus();
        idle();

        // Each check passes the full text list as its message, so a failure shows what was on
        // screen.
        List<String> texts = StartHost.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains(detail.getString(R.string.Important)));
        // The test does not fix the due and reminder dates, so only the prefixes are matched.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Due ")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Remind me on ")));
        assertTrue(texts.toString(), texts.contains(detail.getString(R.string.Assigned_to_, "ann@example.com")));
        StartHost.writePicture(detail, "/tmp/todos-edited.png");

        // Completing strikes the to-do through; the list shows the new title when the user goes back.
        detail.findViewById(R.id.chk_task_completed).performClick();
        idle();
        assertTrue(((CheckBox) detail.findViewById(R.id.chk_task_completed)).isChecked());
        // Back returns to the binder screen that openTodo stored in binderScreen.
        detail.onBackPressed();
        idle();
        Activity binder = binderScreen;
        ListView rows = findList(binder.getWindow().getDecorView(), TodoListAdapter.class);
        // The first to-do is read from the adapter so name, note and completion are checked on the
        // object itself.
        BinderTodo todo = (BinderTodo) ((TodoListAdapter) rows.getAdapter()).getTodos().get(0);
        assertEquals("Buy oat milk", todo.getName());
        assertEquals("Two liters", todo.getNote());
        assertTrue(todo.isCompleted());
    }

    /** The phone turned on a conversation's To-Do tab: a tap on the to-do still opens its detail. */
    @Test
    public void aTodoOpensFromItsTabAfterThePhoneTurns() throws Exception {
        Activity main = UserSteps.start();
        // Opens the create button's popup and picks the group conversation item.
        UserSteps.tapPopupItem(main, R.id.create_conversation_button, R.id.item_add_group_conversation);
        UserSteps.invite(StartHost.followStarted(), "ann@example.com");
        // Done hands the invitees to the main screen, which opens the new conversation.
        UserSteps.openStarted();
        // The second openStarted gives the conversation's controller, kept so the activity can be
        // recreated.
        ActivityController<? extends Activity> binder = UserSteps.openStarted();
        addTodos(UserSteps.openTab(binder.get(), R.id.btn_todo).findViewById(R.id.todo_creation_container), "Buy milk");
        // Landscape plus recreate replaces the activity; binder.get() then returns the new
        // instance, whose tab is opened again.
        RuntimeEnvironment.setQualifiers("+land");
        binder.recreate();
        ListView rows = findList(UserSteps.openTab(binder.get(), R.id.btn_todo).getWindow().getDecorView(), TodoListAdapter.class);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = StartHost.followStarted();
        assertNotNull("the to-do's detail opens", detail);
        StartHost.writePicture(detail, "/tmp/todos-after-turn.png");
        assertEquals("Buy milk", ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
    }

    @Test
    public void aSentCommentShowsAtOnce() throws Exception {
        Activity detail = openTodo("Buy milk");
        UserSteps.send(detail, "Only the oat one");

        RecyclerView activities = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // The detail's header, then the comment.
        assertEquals(2, activities.getAdapter().getItemCount());
        StartHost.writePicture(detail, "/tmp/todos-comment.png");
        assertTrue(StartHost.visibleTexts(activities).contains("Only the oat one"));
    }

    /** A comment's long-press → Edit → the new words → Save: the comment reads them. */
    @Test
    public void aCommentIsEdited() throws Exception {
        Activity detail = openTodo("Buy milk");
        UserSteps.send(detail, "Only the oat one");
        RecyclerView activities = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Child 1 is the comment row; child 0 is the detail's header, as the previous test counts.
        activities.getChildAt(1).performLongClick();
        // Edit and Save are found by their localized strings rather than by view ids.
        UserSteps.choose(detail.getString(R.string.Edit));
        ((EditText) detail.findViewById(R.id.et_msg_input)).setText("Only the soy one");
        UserSteps.tap(detail, detail.getString(R.string.Save));
        StartHost.writePicture(detail, "/tmp/todos-comment-edited.png");
        // The edited comment carries an (edited) suffix, and the full text is matched exactly.
        assertTrue(StartHost.visibleTexts(activities).toString(),
                StartHost.visibleTexts(activities).contains("Only the soy one (edited)"));
    }

    /** A to-do's comment shows in the chat under the to-do's name, and its row opens the to-do. */
    @Test
    public void aTodosCommentShowsInTheChatAndOpensTheTodo() throws Exception {
        Activity detail = openTodo("Buy milk");
        UserSteps.send(detail, "Only the oat one");
        // Back closes the detail, leaving the binder screen, whose chat tab is opened next.
        detail.onBackPressed();
        idle();
        UserSteps.openTab(binderScreen, R.id.btn_chat);
        ListView chat = (ListView) binderScreen.findViewById(R.id.lv_chat_content_list);
        // The row is found from the comment's text as the chat shows it, marker included, and its
        // texts must hold the to-do's name with its own marker.
        View row = UserSteps.rowOf(UserSteps.findText(chat, "[QUOTE]Only the oat one"));
        assertTrue(StartHost.visibleTexts(row).contains("[TODOICON] Buy milk "));
        StartHost.writePicture(binderScreen, "/tmp/todos-comment-in-chat.png");
        // The reply container inside the row is the part whose click opens the to-do.
        clickable(row, R.id.layout_reply_container).performClick();
        Activity opened = StartHost.followStarted();
        assertEquals("Buy milk", ((TextView) opened.findViewById(R.id.tv_todo_title)).getText().toString());
    }

    /** A tap on a to-do's row in the chat opens the to-do; a long press on it offers the row's menu. */
    @Test
    public void aTodosChatRowOpensItAndHoldsItsMenu() throws Exception {
        Activity binder = UserSteps.openTab(newConversation(mainScreen = UserSteps.start(), "ann@example.com"), R.id.btn_todo);
        addTodos(binder.findViewById(R.id.todo_creation_container), "Buy milk");
        UserSteps.openTab(binder, R.id.btn_chat);
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // Creating the to-do also adds a chat row, found here by the to-do's name and marker.
        View box = clickable(UserSteps.rowOf(UserSteps.findText(chat, "[TODOICON] Buy milk ")), R.id.layout_todo_container);
        box.performClick();
        idle();
        Activity opened = StartHost.followStarted();
        assertEquals("Buy milk", ((TextView) opened.findViewById(R.id.tv_todo_title)).getText().toString());
        // A long press on the same container opens a menu; a visible Reply shows it appeared.
        box.performLongClick();
        idle();
        StartHost.writePicture(binder, "/tmp/todos-chat-row-menu.png");
        assertNotNull(UserSteps.text(binder.getString(R.string.Reply)));
    }

    /** A to-do with no attachments takes its first from the input bar's +: its Attachments row shows it. */
    @Test
    public void aTodosFirstAttachmentComesFromThePlus() throws Exception {
        Activity detail = openTodo("Frame it");
        // The input bar's + opens a chooser where Gallery is picked, then Photo.
        UserSteps.add(detail, R.id.iv_addbutton, detail.getString(R.string.Gallery));
        chooseMenuItem(R.string.Photo);
        // The picked photo comes back as a result whose data is a file URI for the PNG made by
        // UserSteps.png.
        UserSteps.pick(detail, new Intent().setData(Uri.fromFile(UserSteps.png("sunset.png", Color.RED, 60, 40))));
        // The attachment arrives asynchronously, so the count text is polled until it reads 1
        // instead of being checked once.
        UserSteps.waitUntil(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.tv_attachment_count)).getText()));
        detail.findViewById(R.id.layout_attachment).performClick();
        idle();
        StartHost.writePicture(detail, "/tmp/todos-first-attachment.png");
        assertTrue(StartHost.visibleTexts(detail.getWindow().getDecorView()).contains("sunset.png"));
    }

    @Test
    public void aTodoIsCopiedAndDeleted() throws Exception {
        Activity detail = openTodo("Buy milk");
        Activity binder = binderScreen;
        ListView rows = findList(binder.getWindow().getDecorView(), TodoListAdapter.class);

        // More → Copy to → the binder: a second to-do of that name.
        detail.findViewById(R.id.btn_more).performClick();
        chooseMenuItem(R.string.Copy_to);
        Activity binders = StartHost.followStarted();
        ListView binderRows = findList(binders.getWindow().getDecorView(), ListAdapter.class);
        // The last row of the binder list is tapped as the target binder.
        int last = binderRows.getCount() - 1;
        UserSteps.tapRow(binderRows, last);
        assertEquals(detail.getString(R.string.Forwarded_successfully), ShadowToast.getTextOfLatestToast());
        // The binder's list now has two rows, so the copy landed in the binder the detail came
        // from.
        assertEquals(2, rows.getCount());

        // More → Delete → the confirmation's Delete: the detail closes and the to-do is gone.
        detail.findViewById(R.id.btn_more).performClick();
        chooseMenuItem(R.string.Delete);
        // followStarted runs before confirm so the confirmation is up when its Delete is pressed.
        StartHost.followStarted();
        confirm();
        assertTrue(detail.isFinishing());
        // The list captured at the start drops back to one row.
        assertEquals(1, rows.getCount());
    }

    /** Copy to's binder picker closed before the server lists the binders: the detail stays. */
    @Test
    public void theBinderPickerClosesBeforeItsListArrives() throws Exception {
        Activity detail = openTodo("Buy milk");
        detail.findViewById(R.id.btn_more).performClick();
        chooseMenuItem(R.string.Copy_to);
        // The picker's intent is taken from the shadow instead of being followed: the activity is
        // built, created and started, then closed at once, before its binder list can load.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserSteps.close(Robolectric.buildActivity(Class.forName(picker.getComponent().getClassName())
                .asSubclass(Activity.class), picker).create().start());
        assertEquals("Buy milk", ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
    }

    @Test
    public void myTodosListsFiltersFlagsCompletesAndOpensMyTodos() throws Exception {
        Activity binder = UserSteps.openTab(newConversation(mainScreen = UserSteps.start(), "ann@example.com"), R.id.btn_todo);
        addTodos(binder.findViewById(R.id.todo_creation_container), "Buy milk", "Call Ann");
        // Back leaves the conversation so the main screen's search button can be used.
        binder.onBackPressed();

        // Global search → My To-Dos.
        clickable(mainScreen.getWindow().getDecorView(), R.id.global_search_button).performClick();
        Activity search = StartHost.followStarted();
        ListView tags = findList(search.getWindow().getDecorView(), SearchTagAdapter.class);
        // My To-Dos is expected at index 2 of the search tags; the title check guards that index.
        int myTodos = 2;
        assertEquals(search.getString(R.string.My_To_Dos), ((SearchFilterItem) tags.getAdapter().getItem(myTodos)).getTitle());
        UserSteps.tapRow(tags, myTodos);
        ListView rows = findList(search.getWindow().getDecorView(), TodoListAdapter.class);
        assertEquals(2, rows.getCount());

        EditText filter = (EditText) search.findViewById(R.id.et_search);
        // The filter matches only one of the two names, even though its case differs from that
        // name's.
        filter.setText("ann");
        idle();
        assertEquals(1, rows.getCount());
        assertEquals("Call Ann", ((AbsTodo) rows.getItemAtPosition(0)).getName());
        // Clearing brings both rows back, and the checks below rely on positions 0 and 1.
        filter.setText("");
        idle();

        // Flag the first, complete the second.
        AbsTodo first = (AbsTodo) rows.getItemAtPosition(0);
        AbsTodo second = (AbsTodo) rows.getItemAtPosition(1);
        // The star and completion checkboxes are clicked directly on the rendered child views.
        rows.getChildAt(0).findViewById(R.id.task_starred_checkbox).performClick();
        rows.getChildAt(1).findViewById(R.id.task_checkbox).performClick();
        idle();
        assertTrue(first.isMarked());
        assertTrue(second.isCompleted());

        // Opened again, the list keeps the completed to-do in its section below the others.
        clickable(search.getWindow().getDecorView(), R.id.btn_left_text).performClick();
        idle();
        UserSteps.tapRow(tags, myTodos);
        rows = findList(search.getWindow().getDecorView(), TodoListAdapter.class);
        assertEquals(2, rows.getCount());
        // Two rows now: the open to-do at position 0 and, at position 1, the heading, whose item
        // is null.
        assertEquals(first, rows.getItemAtPosition(0));
        // The completed section's heading.
        assertEquals(null, rows.getItemAtPosition(1));
        StartHost.writePicture(search, "/tmp/todos-my.png");

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = StartHost.followStarted();
        assertEquals(first.getName(), ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
    }

    /** HighLights → To Dos lists the user's to-do, and a tap on it opens its detail. */
    @Test
    public void aTodoOpensFromHighLights() throws Exception {
        Activity binder = UserSteps.openTab(newConversation(mainScreen = UserSteps.start(), "ann@example.com"), R.id.btn_todo);
        addTodos(binder.findViewById(R.id.todo_creation_container), "Buy milk");
        binder.onBackPressed();
        UserSteps.highlights(mainScreen, 2);
        StartHost.writePicture(mainScreen, "/tmp/todos-highlights.png");
        // The row is found by its text rather than by position.
        UserSteps.tap(mainScreen, "Buy milk");
        Activity detail = StartHost.followStarted();
        StartHost.writePicture(detail, "/tmp/todos-highlights-detail.png");
        assertEquals("Buy milk", ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
    }

    /** The device's media store: one photo, sunset.png, in its camera roll. */
    public static class DevicePhotos extends UserSteps.DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            try {
                cursor.addRow(new Object[]{1, UserSteps.png("sunset.png", Color.RED, 60, 40).getPath()});
            } catch (java.io.IOException e) {
                // query cannot throw a checked exception, so the file-writing IOException is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return cursor;
        }
    }

    /**
     * A to-do made from a photo in the chat has the photo attached; its Attachments screen's +
     * opens the detail's file selector, and a photo picked in the app's photo picker joins the
     * list.
     */
    @Test
    public void aTodosAttachmentsTakeAPhotoFromTheGallery() throws Exception {
        Activity binder = newConversation(mainScreen = UserSteps.start(), "ann@example.com");
        ListView chat = UserSteps.addPhoto(binder, "beach.png");
        // A long press on child 1 of the chat list, then Add a To-Do and the title, makes a to-do
        // that starts with beach.png attached.
        UserSteps.longPressAndChoose(chat, chat.getChildAt(1), R.string.Add_a_To_Do);
        UserSteps.answer("Frame it");
        UserSteps.openTab(binder, R.id.btn_todo);
        ListView rows = findList(binder.getWindow().getDecorView(), TodoListAdapter.class);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = StartHost.followStarted();

        detail.findViewById(R.id.layout_attachment).performClick();
        idle();
        UserSteps.tap(detail, R.id.btn_right_image);
        // The isShown check picks the visible add-file list if that id exists more than once.
        View entries = UserSteps.find(detail.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.add_file_recyclerView && v.isShown());
        UserSteps.tapEntry((RecyclerView) entries, detail.getString(R.string.Gallery));
        // Registered under the media authority just before the picker opens, so the picker's query
        // reaches DevicePhotos.
        Robolectric.setupContentProvider(DevicePhotos.class, "media");
        chooseMenuItem(R.string.Photo);
        // The picker's grid of the device's photos: the user ticks sunset.png, then OK.
        Activity picker = StartHost.followStarted();
        GridView photos = picker.findViewById(R.id.gridView);
        // The grid fills asynchronously, so the test waits for a child before clicking it.
        UserSteps.waitUntil(() -> photos.getChildCount() > 0);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        idle();
        StartHost.writePicture(picker, "/tmp/todos-photo-picker.png");
        UserSteps.tap(picker, R.id.buttonOk);
        UserSteps.returnTo(detail, picker);
        // The count of 2 is beach.png from the chat plus sunset.png from the picker.
        UserSteps.waitUntil(() -> "2".contentEquals(((TextView) detail.findViewById(R.id.tv_attachment_count)).getText()));
        detail.findViewById(R.id.layout_attachment).performClick();
        idle();
        StartHost.writePicture(detail, "/tmp/todos-attachments.png");
        assertTrue(StartHost.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("beach.png", "sunset.png")));
    }

    /**
     * A to-do's flow (base type 40, as the server hands it to mentions, bookmarks and search)
     * opens the to-do's detail through the Navigator.
     */
    @Test
    public void aTodoFlowOpensItsTodo() throws Exception {
        Activity main = UserSteps.start();
        UserBinder binder = StandInBinders.createBinder("Plans", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Book the hall", "");
        // The record's base type of 40 is what routes this flow to the to-do detail below.
        todoFlow(binder, todo, "w40", 40);

        // Only the binder id and flow id are passed; the route is chosen from the record just
        // written.
        Navigator.navigateToFlow(main, new BinderFlow(binder.getBinderId(), "w40"), new Bundle(), false);
        Activity detail = StartHost.followStarted();
        assertTrue(((MXStackActivity) detail).getTopFragment() instanceof TodoDetailsFragment);
        assertEquals("Book the hall", ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
    }

    /**
     * A plain to-do's flow (base type 0) opens its flow screen, whose more menu copies the to-do
     * to another binder and then moves it there.
     */
    @Test
    public void aTodoFlowIsCopiedAndMovedFromItsMenu() throws Exception {
        Activity main = UserSteps.start();
        UserBinder binder = StandInBinders.createBinder("Plans", false, false);
        // A second binder gives the picker a target other than the to-do's own binder.
        StandInBinders.createBinder("Trips", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Book the hall", "");
        todoFlow(binder, todo, "w0", 0);
        Navigator.navigateToFlow(main, new BinderFlow(binder.getBinderId(), "w0"), new Bundle(), false);
        Activity detail = StartHost.followStarted();

        // More → Copy to → Trips, then More → Move to → Trips: each ends with its message.
        detail.findViewById(R.id.btn_more).performClick();
        chooseMenuItem(R.string.Copy_to);
        pickBinder("Trips");
        assertEquals(detail.getString(R.string.Forwarded_successfully), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_more).performClick();
        chooseMenuItem(R.string.Move_to);
        pickBinder("Trips");
        assertEquals(detail.getString(R.string.Move_successfully), ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's steps ----

    private Activity binderScreen;
    // JUnit builds a new instance for each test, so both fields start null; openTodo sets both,
    // and some tests assign mainScreen inline.
    private Activity mainScreen;

    /** Searching the To-Do tab, the list keeps to the search while another member adds a to-do. */
    @Test
    public void aSearchedTodoTabKeepsToItsSearchWhenAMemberAddsATodo() throws Exception {
        Activity main = StartHost.boot("ann");
        BinderObject garden = new BinderObject(UserSteps.sharedBinder("bob", "ann", "Garden", false), "");
        Activity binder = UserSteps.openTab(UserSteps.openBinder(main, "Garden"), R.id.btn_todo);
        // A separate list interactor adds the other member's to-dos, outside the open screen.
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        UserSteps.asMember("bob", "ann", () -> {
            todos.init(garden, null);
            todos.createTodo("Water roses", null, null, null);
            todos.createTodo("Cut grass", null, null, null);
        });
        ListView rows = findList(binder.getWindow().getDecorView(), TodoListAdapter.class);
        ((EditText) binder.findViewById(R.id.et_search)).setText("roses");
        idle();
        assertEquals(1, rows.getCount());

        // A third to-do arrives while the search is active; the list must stay filtered instead of
        // listing all three.
        UserSteps.asMember("bob", "ann", () -> todos.createTodo("Sweep path", null, null, null));
        assertEquals(1, rows.getCount());
        assertEquals("Water roses", ((AbsTodo) rows.getItemAtPosition(0)).getName());
        StartHost.writePicture(binder, "/tmp/extodotab-search.png");
    }

    /** A new conversation with one to-do of that name, opened from its To-Do tab. */
    private Activity openTodo(String name) throws Exception {
        // Assigns both fields, so a caller can use binderScreen and mainScreen afterwards.
        binderScreen = UserSteps.openTab(newConversation(mainScreen = UserSteps.start(), "ann@example.com"), R.id.btn_todo);
        View creation = binderScreen.findViewById(R.id.todo_creation_container);
        addTodos(creation, name);
        ListView rows = findList(binderScreen.getWindow().getDecorView(), TodoListAdapter.class);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return StartHost.followStarted();
    }

    /** In the binder picker that opens, taps the binder's row. */
    /** The server's record of a flow whose base object is the given to-do. */
    private static void todoFlow(UserBinder binder, BinderTodo todo, String flowId, int baseType) {
        // The record is keyed by binder id and flow id and holds the kind, the parent and binder
        // ids, the to-do as base object, and the base type that picks the screen, 40 for the
        // detail and 0 for the flow screen.
        Map<String, Object> record = StandInServer.get().record(binder.getBinderId(), flowId);
        record.put("kind", StandInBinders.KIND_FLOW);
        record.put("parent", binder.getBinderId());
        record.put("binder_id", binder.getBinderId());
        record.put("base_object", todo);
        record.put("base_object_type", baseType);
    }

    // Finds the binder's row by its visible name and taps it at the position getPositionForView
    // gives, so the tap works wherever the row sits in the list.
    private static void pickBinder(String name) throws Exception {
        Activity binders = StartHost.followStarted();
        View row = UserSteps.rowOf(UserSteps.findText(binders.getWindow().getDecorView(), name));
        ListView list = (ListView) row.getParent();
        UserSteps.tapRow(list, list.getPositionForView(row));
    }

    // Each name is typed and sent in turn, with an idle after each so one to-do is stored before
    // the next is typed; with no names, nothing is added.
    private static void addTodos(View creation, String... names) {
        for (String name : names) {
            ((EditText) creation.findViewById(R.id.et_input)).setText(name);
            creation.findViewById(R.id.btn_send).performClick();
            idle();
        }
    }
}
