package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.addPhoto;
import static todo.UserSteps.choose;
import static todo.UserSteps.clickable;
import static todo.UserSteps.confirm;
import static todo.UserSteps.findText;
import static todo.UserSteps.idle;
import static todo.UserSteps.longPressAndChoose;
import static todo.UserSteps.rowOf;
import static todo.UserSteps.send;
import static todo.UserSteps.withText;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.StandInTransactions;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.file.FileFlowFragment;
import com.belrazo.binder.ui.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.binder.ui.flow.sign.SignFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.impl.ChatImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import calrizo.PositionCommentFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import todo.UserSteps;

/**
 * Each kind of flow as a user meets it in a conversation: a message's thread (opened by Reply and
 * from the reply's feed item, turned into a to-do, given a checklist whose task is checked), a
 * transaction, a position comment, a file, a sign request and a meet, each opened
 * where the program opens it and showing its content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class FlowScreensTest {

    /** The chat screen's permissions, granted before. */
    @Before
    public void allow() {
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void aMessageThreadOpensFromItsReplyAndTakesAChecklist() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        send(binder, "Snacks for Friday");
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        longPressAndChoose(chat, chat.getChildAt(1), R.string.Reply);
        MXStackActivity thread = (MXStackActivity) StartHost.followStarted();
        assertTrue(thread.getTopFragment() instanceof TextMessageFragment);
        send(thread, "Chips and fruit");
        assertTrue(StartHost.visibleTexts(thread.findViewById(R.id.recyclerView)).contains("Chips and fruit"));
        thread.onBackPressed();
        idle();

        // The reply shows in the chat under the message it answers; its item opens the thread again.
        View quote = findText(chat, "[QUOTE]Chips and fruit");
        assertNotNull(quote);
        View reply = rowOf(quote);
        assertEquals("Snacks for Friday ", ((TextView) reply.findViewById(R.id.tv_reply_title)).getText().toString());
        StartHost.writePicture(binder, "/tmp/chat-reply.png");
        clickable(reply, R.id.layout_reply_container).performClick();
        thread = (MXStackActivity) StartHost.followStarted();
        assertTrue(StartHost.visibleTexts(thread.getWindow().getDecorView()).contains("Snacks for Friday"));
        StartHost.writePicture(thread, "/tmp/todos-thread.png");

        // As a to-do it takes a checklist: a name, two tasks, Create; then a task is checked.
        thread.findViewById(R.id.btn_todo_switch).performClick();
        idle();
        thread.findViewById(R.id.layout_add_checklist).performClick();
        idle();
        Fragment checklist = thread.getTopFragment();
        assertTrue(checklist instanceof FlowChecklistFragment);
        View screen = checklist.getView();
        ((EditText) screen.findViewById(R.id.ed_checklist_name)).setText("Groceries");
        EditText task = (EditText) screen.findViewById(R.id.ed_add_task);
        for (String name : new String[] {"Chips", "Fruit"}) {
            task.setText(name);
            task.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        thread.getActionBarView().findViewById(R.id.btn_right_text).performClick();
        idle();
        RecyclerView tasks = (RecyclerView) thread.getTopFragment().getView().findViewById(R.id.recyclerView);
        assertEquals(2, tasks.getAdapter().getItemCount());
        tasks.getChildAt(0).findViewById(R.id.chk_task).performClick();
        idle();
        StartHost.writePicture(thread, "/tmp/todos-checklist.png");

        thread.onBackPressed();
        idle();
        assertTrue(StartHost.visibleTexts(thread.findViewById(R.id.layout_add_checklist)).contains("1/2"));
        // The thread's bar no longer reads the checklist's name.
        assertFalse(StartHost.visibleTexts(thread.getActionBarView()).contains("Groceries"));
    }

    /** An address in a thread's reply is a link; its tap opens the page in the app's own browser. */
    @Test
    public void anAddressInAThreadsReplyOpensInTheAppsBrowser() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        send(binder, "Where to meet?");
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        longPressAndChoose(chat, chat.getChildAt(1), R.string.Reply);
        Activity thread = StartHost.followStarted();
        send(thread, "see https://example.test/map");
        TextView reply = findText(thread.findViewById(R.id.recyclerView), "see https://example.test/map");
        android.text.Layout line = reply.getLayout();
        UserSteps.touch(reply, reply.getTotalPaddingLeft() + line.getPrimaryHorizontal(8), reply.getTotalPaddingTop() + line.getLineBaseline(0) - 2);
        Activity web = StartHost.followStarted();
        StartHost.writePicture(web, "/tmp/flow-link-browser.png");
        assertEquals("https://example.test/map",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * A checklist made for one message is kept as a template: another message's new checklist
     * takes it from See existing checklists, its name and tasks; one made with a name alone is
     * created too.
     */
    @Test
    public void aChecklistIsReusedFromSeeExisting() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        send(binder, "Snacks for Friday");
        send(binder, "Drinks for Friday");
        send(binder, "Music for Friday");
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        MXStackActivity thread = newChecklist(chat, 1);
        createChecklist(thread, "Groceries", "Chips", "Fruit");
        thread.onBackPressed();
        thread.onBackPressed();

        thread = newChecklist(chat, 2);
        View existing = thread.getTopFragment().getView();
        existing.findViewById(R.id.tv_see_existing).performClick();
        idle();
        existing = thread.getTopFragment().getView();
        StartHost.writePicture(thread, "/tmp/todos-checklist-existing.png");
        assertTrue(StartHost.visibleTexts(existing).containsAll(Arrays.asList("Groceries", "2 subtasks")));
        ((RecyclerView) existing.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        idle();
        createChecklist(thread);
        assertEquals(2, ((RecyclerView) thread.getTopFragment().getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        thread.onBackPressed();
        thread.onBackPressed();

        thread = newChecklist(chat, 3);
        createChecklist(thread, "Playlist");
        thread.onBackPressed();
        idle();
        assertTrue(StartHost.visibleTexts(thread.findViewById(R.id.layout_add_checklist)).containsAll(Arrays.asList("Playlist", "0/0")));
    }

    /** A checklist added to a message's to-do tells of it in the chat: its row names the to-do and opens its thread. */
    @Test
    public void aChecklistAddedShowsInTheChatAndItsRowOpensTheThread() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        send(binder, "Snacks for Friday");
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        MXStackActivity thread = newChecklist(chat, 1);
        createChecklist(thread, "Groceries", "Chips");
        thread.onBackPressed();
        thread.onBackPressed();
        idle();
        StartHost.writePicture(binder, "/tmp/chat-checklist-added.png");
        TextView added = UserSteps.find(chat, TextView.class, v -> v.isShown() && v.getText().toString().startsWith("Added a checklist to"));
        assertTrue(added.getText().toString().contains("Snacks for Friday"));
        clickable(rowOf(added), R.id.layout_todo_container).performClick();
        openedFlow(TextMessageFragment.class, "/tmp/todos-thread-from-checklist.png", "Snacks for Friday");
    }

    /** The message's thread (Reply), made a to-do, with its new checklist screen on top. */
    private static MXStackActivity newChecklist(ListView chat, int row) throws Exception {
        idle();
        longPressAndChoose(chat, chat.getChildAt(row - chat.getFirstVisiblePosition()), R.string.Reply);
        MXStackActivity thread = (MXStackActivity) StartHost.followStarted();
        thread.findViewById(R.id.btn_todo_switch).performClick();
        idle();
        thread.findViewById(R.id.layout_add_checklist).performClick();
        idle();
        return thread;
    }

    /** On the new checklist screen: the name (when given), each task typed and done, then Create. */
    private static void createChecklist(MXStackActivity thread, String... nameAndTasks) {
        View screen = thread.getTopFragment().getView();
        for (int i = 0; i < nameAndTasks.length; i++) {
            EditText field = (EditText) screen.findViewById(i == 0 ? R.id.ed_checklist_name : R.id.ed_add_task);
            field.setText(nameAndTasks[i]);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        thread.getActionBarView().findViewById(R.id.btn_right_text).performClick();
        idle();
    }

    /** The thread's header menu (a long-press) → Copy to → another binder: the message shows in that binder's chat. */
    @Test
    public void aMessageThreadsMenuCopiesTheMessageToAnotherBinder() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        UserSteps.sharedBinder("bob", token, "Harvest", false);
        Activity binder = UserSteps.newConversation(main, "ann@example.com");
        send(binder, "Snacks for Friday");
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        longPressAndChoose(chat, chat.getChildAt(1), R.string.Reply);
        MXStackActivity thread = (MXStackActivity) StartHost.followStarted();
        ((RecyclerView) thread.findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        choose(thread.getString(R.string.Copy_to));
        Activity binders = StartHost.followStarted();
        UserSteps.tapRow(UserSteps.findList(binders.getWindow().getDecorView(), ListAdapter.class), 1);
        thread.onBackPressed();
        binder.onBackPressed();
        idle();
        Activity harvest = UserSteps.openBinder(main, "Harvest");
        assertTrue(StartHost.visibleTexts(harvest.findViewById(R.id.lv_chat_content_list)).contains("Snacks for Friday"));
    }

    /**
     * A transaction reaches a conversation from the server (an approval Ann asks of me): the chat's
     * banner opens the list, its row the transaction's flow, where I approve; the host, which hears
     * the button, hands my answer on to the server, and the flow shows it.
     */
    @Test
    public void aTransactionAssignedToMeIsListedOpensAndTakesMyAnswer() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        String me = StandInServer.get().getUserId();
        String binderId = UserSteps.sharedBinder("ann", token, "", true);
        UserSteps.asMember("ann", token, () -> StandInTransactions.create(binderId, "Budget", "Approve the budget",
                Collections.singletonList(me), "Approve", "Decline"));
        ChatClient.getClientDelegate().createChatController(new ChatImpl(new UserBinder(me, binderId)))
                .setOnTransactionButtonClickedActionListener((v, data) -> StandInTransactions.answer(data.getChatId(),
                        data.getTransactionId(), data.getStepId(), data.getButtonId()));
        Activity binder = UserSteps.openBinder(main, "ann");

        View banner = binder.findViewById(R.id.transaction_holder);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Activity list = StartHost.followStarted();
        ListView rows = UserSteps.findList(list.getWindow().getDecorView(), ListAdapter.class);
        assertEquals(1, rows.getCount());
        StartHost.writePicture(list, "/tmp/todos-transactions.png");
        UserSteps.tapRow(rows, 0);

        MXStackActivity flow = openedFlow(TransactionDetailsFragment.class, "/tmp/todos-transaction.png", "Approve the budget", "Decline");
        assertTrue(StartHost.visibleTexts(flow.getActionBarView()).contains("Budget"));
        // Its header spans the list.
        RecyclerView details = (RecyclerView) flow.findViewById(R.id.recyclerView);
        assertEquals(details.getWidth(), details.getChildAt(0).getWidth());
        UserSteps.tap(flow, "Approve");
        StartHost.writePicture(flow, "/tmp/todos-transaction-approved.png");
        assertTrue(StartHost.visibleTexts(details).contains(flow.getString(R.string.Transaction_Completed)));
        assertEquals(0, rows.getCount());
    }

    /** Ann's transactions show in the chat as rows with their titles, contents and buttons; a row opens its flow. */
    @Test
    public void aTransactionsChatRowShowsItAndOpensItsFlow() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        annAsks(token, StandInServer.get().getUserId());
        Activity binder = UserSteps.openBinder(main, "ann");
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        StartHost.writePicture(binder, "/tmp/chat-transaction-row.png");
        assertTrue(StartHost.visibleTexts(chat).containsAll(Arrays.asList("Budget", "Approve the budget", "Trip", "Approve the trip", "OK", "No")));
        clickable(rowOf(findText(chat, "Trip")), R.id.layout_info_container).performClick();
        openedFlow(TransactionDetailsFragment.class, "/tmp/todos-transaction-from-chat.png", "Approve the trip");
    }

    /** Trip asks Ann first, then me: once Ann has answered, it joins my open transaction list beside Budget. */
    @Test
    public void aTransactionJoinsMyListWhenItsTurnComes() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        BinderTransaction trip = annAsks(token, StandInServer.get().getUserId());
        UserSteps.tap(UserSteps.openBinder(main, "ann"), R.id.transaction_holder);
        Activity list = StartHost.followStarted();
        ListView rows = UserSteps.findList(list.getWindow().getDecorView(), ListAdapter.class);
        assertEquals(1, rows.getCount());
        UserSteps.asMember("ann", token, () -> StandInTransactions.answer(trip.getObjectId(), trip.getSequence(),
                trip.getCurrentStep().getId(), "ok"));
        StartHost.writePicture(list, "/tmp/todos-transactions-turn.png");
        assertTrue(StartHost.visibleTexts(rows).containsAll(Arrays.asList("Budget", "Trip")));
    }

    /**
     * Ann shares a conversation with me and asks there, in the transaction Budget, me, and in Trip,
     * first herself, then me; Trip.
     */
    private static BinderTransaction annAsks(String token, String me) {
        String binderId = UserSteps.sharedBinder("ann", token, "", true);
        BinderTransaction[] trip = new BinderTransaction[1];
        UserSteps.asMember("ann", token, () -> {
            StandInTransactions.create(binderId, "Budget", "Approve the budget", Collections.singletonList(me), "Approve", "Decline");
            trip[0] = StandInTransactions.create(binderId, "Trip", "Approve the trip",
                    Arrays.asList(StandInServer.get().getUserId(), me), "OK", "No");
        });
        return trip[0];
    }

    /** A position comment put on the page opens from its row in the chat, numbered as its marker. */
    @Test
    public void aPositionCommentOpensFromItsChatRow() throws Exception {
        MXStackActivity flow = positionCommentFlow(UserSteps.newConversation(UserSteps.start(), "ann@example.com"));
        assertTrue(StartHost.visibleTexts(flow.getActionBarView()).contains("1"));
    }

    /** A reply in a position comment's flow shows in the chat under the comment's pin, quoting the reply. */
    @Test
    public void aReplyToAPositionCommentShowsInTheChatUnderItsPin() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        MXStackActivity flow = positionCommentFlow(binder);
        send(flow, "Agreed");
        flow.onBackPressed();
        idle();
        StartHost.writePicture(binder, "/tmp/chat-position-reply.png");
        View reply = rowOf(findText(binder.findViewById(R.id.lv_chat_content_list), "[QUOTE]Agreed"));
        assertTrue(reply.findViewById(R.id.iv_position_reply).isShown());
    }

    /** The position comment's Edit (a long-press on it in its flow), new words, Save: the comment over its pin reads them. */
    @Test
    public void aPositionCommentsEditShowsOverItsPin() throws Exception {
        MXStackActivity flow = positionCommentFlow(UserSteps.newConversation(UserSteps.start(), "ann@example.com"));
        View header = ((RecyclerView) flow.findViewById(R.id.recyclerView)).getChildAt(0);
        header.performLongClick();
        choose(flow.getString(R.string.Edit));
        UserSteps.find(flow.getWindow().getDecorView(), EditText.class, v -> v.isShown() && "Look here".contentEquals(v.getText())).setText("Look there");
        UserSteps.tap(flow, "Save");
        StartHost.writePicture(flow, "/tmp/todos-flow-position-edited.png");
        assertTrue(StartHost.visibleTexts(header).toString(), StartHost.visibleTexts(header).contains("Look there (edited)"));
    }

    /** A photo's page, a tap on it with "Look here" for the marker's text, then its row in the chat opens its flow. */
    private static MXStackActivity positionCommentFlow(Activity binder) throws Exception {
        ListView chat = addPhoto(binder, "beach.png");
        clickable(chat.getChildAt(1), R.id.iv_pic_src).performClick();
        Activity pager = StartHost.followStarted();
        // A tap on the page shown (the pager's page view) puts a marker there and asks for its text.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.pager)).getChildAt(0)).getChildAt(0);
        ImageView picture = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        UserSteps.waitUntil(() -> picture.getDrawable() != null);
        UserSteps.touch(page, 160, 200);
        EditText comment = (EditText) pager.findViewById(R.id.et_input_position);
        comment.setText("Look here");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        pager.findViewById(R.id.page_detail_close).performClick();
        idle();

        clickable(chat.getChildAt(2 - chat.getFirstVisiblePosition()), R.id.layout_reply_container).performClick();
        return openedFlow(PositionCommentFragment.class, "/tmp/todos-flow-position.png", "Look here");
    }

    /** A file kept among the bookmarks (HighLights) opens as the file's flow. */
    @Test
    public void aBookmarkedFileOpensItsFileFlow() throws Exception {
        drawsThePicture(bookmarkedFileFlow(), "/tmp/todos-flow-file.png");
    }

    /** The file flow's header menu (a long-press) downloads the file, then deletes it: the flow closes. */
    @Test
    public void aFileFlowsMenuDownloadsAndDeletesTheFile() throws Exception {
        MXStackActivity flow = bookmarkedFileFlow();
        View header = ((RecyclerView) flow.findViewById(R.id.recyclerView)).getChildAt(0);
        header.performLongClick();
        choose(flow.getString(R.string.Download));
        Dialog downloading = ShadowDialog.getLatestDialog();
        UserSteps.waitUntil(() -> !downloading.isShowing());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(Files.readAllBytes(UserSteps.png("beach.png", Color.BLUE, 60, 40).toPath()),
                Files.readAllBytes(new File(downloads, "beach.png").toPath()));

        header.performLongClick();
        choose(flow.getString(R.string.Delete));
        confirm();
        assertTrue(flow.isFinishing());
        assertTrue(StandInServer.get().find(StandInBinders.KIND_FILE, null).isEmpty());
    }

    /**
     * A sign request made in the page viewer (a signer chosen, the fields confirmed) posts its row
     * in the chat; the row opens the file to sign, whose Comments opens the sign flow.
     */
    @Test
    public void aSignRequestOpensItsSignFlow() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        ListView chat = addPhoto(binder, "lease.png");
        clickable(chat.getChildAt(1), R.id.iv_pic_src).performClick();
        Activity pager = StartHost.followStarted();
        pager.findViewById(R.id.page_sign).performClick();
        idle();
        withText(pager.getWindow().getDecorView(), pager.getString(R.string.Select_Signer)).performClick();
        Activity signers = StartHost.followStarted();
        UserSteps.tapRow((ListView) signers.findViewById(R.id.list), 0);
        clickable(pager.findViewById(R.id.actionbar_view), R.id.btn_right_text).performClick();
        StartHost.followStarted();
        confirm();
        // The request opens in the sign view; its Close, then the viewer's Close, lead back to the chat.
        Activity request = StartHost.followStarted();
        clickable(request.findViewById(R.id.actionbar_view), R.id.btn_left_text).performClick();
        pager.findViewById(R.id.page_detail_close).performClick();
        idle();
        // The photo's row and the sign request's row draw the (blue) picture.
        StartHost.writePicture(binder, "/tmp/chat-sign-rows.png");
        for (int row = 1; row <= 2; row++) {
            int[] at = new int[2];
            chat.getChildAt(row - chat.getFirstVisiblePosition()).findViewById(R.id.iv_pic_src).getLocationInWindow(at);
            assertEquals(Color.BLUE, BitmapFactory.decodeFile("/tmp/chat-sign-rows.png").getPixel(at[0] + 10, at[1] + 10));
        }

        clickable(chat.getChildAt(2 - chat.getFirstVisiblePosition()), R.id.layout_sign_container).performClick();
        Activity file = StartHost.followStarted();
        idle();
        file.findViewById(R.id.page_comments).performClick();
        idle();
        drawsThePicture(openedFlow(SignFlowDetailsFragment.class, "/tmp/todos-flow-sign.png", "lease.png", "PNG file"), "/tmp/todos-flow-sign.png").onBackPressed();
        clickable(file.findViewById(R.id.actionbar_view), R.id.btn_left_text).performClick();
        idle();
    }

    /** A meet scheduled from the conversation's bar posts its row, which opens the meet's details. */
    @Test
    public void aMeetScheduledInTheConversationOpensItsDetails() throws Exception {
        UserSteps.grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity binder = UserSteps.newConversation(UserSteps.start(), "ann@example.com");
        UserSteps.tapPopupItem(binder, R.id.btn_call, R.id.item_schedule_meet);
        Activity schedule = StartHost.followStarted();
        ((EditText) schedule.findViewById(R.id.et_meet_title)).setText("Plan the trip");
        clickable(schedule.getWindow().getDecorView(), R.id.btn_right_text).performClick();
        idle();

        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // The row names the meet; no recording is offered before it took place.
        assertTrue(StartHost.visibleTexts(chat).contains("Plan the trip") && !StartHost.visibleTexts(chat).contains(binder.getString(R.string.Recording)));
        StartHost.writePicture(binder, "/tmp/chat-meet-row.png");
        clickable(chat, R.id.layout_meet_container).performClick();
        MXStackActivity details = openedFlow(MeetFlowDetailsFragment.class, "/tmp/todos-flow-meet.png", "Plan the trip");
        assertTrue(StartHost.visibleTexts(details.getActionBarView()).contains(details.getString(R.string.Meet)));
    }

    /** A photo's row favourited in a new conversation, then HighLights → Bookmarks → its row: the file's flow. */
    private static MXStackActivity bookmarkedFileFlow() throws Exception {
        Activity main = UserSteps.start();
        Activity binder = UserSteps.newConversation(main, "ann@example.com");
        ListView chat = addPhoto(binder, "beach.png");
        // The message's favourite (apart from its flow's Bookmark) is what HighLights lists.
        longPressAndChoose(chat, chat.getChildAt(1), R.string.Favorite);
        binder.onBackPressed();
        idle();

        View highlights = UserSteps.highlights(main, 1);
        ((View) highlights.findViewById(R.id.layout_bookmark_list_item).getParent()).performClick();
        idle();
        return openedFlow(FileFlowFragment.class, "/tmp/todos-flow-file.png", "beach.png", "PNG file");
    }

    /** The flow screen a tap opened: its fragment of this kind, its list showing these texts; its picture. */
    private static MXStackActivity openedFlow(Class<?> kind, String png, String... shown) throws Exception {
        MXStackActivity flow = (MXStackActivity) StartHost.followStarted();
        assertTrue(String.valueOf(flow.getTopFragment()), kind.isInstance(flow.getTopFragment()));
        assertTrue(StartHost.visibleTexts(flow.findViewById(R.id.recyclerView)).containsAll(Arrays.asList(shown)));
        StartHost.writePicture(flow, png);
        return flow;
    }

    /** The flow's header draws the file's own (blue) picture, not its type's icon. */
    private static MXStackActivity drawsThePicture(MXStackActivity flow, String png) {
        View thumbnail = flow.findViewById(R.id.iv_pic_src);
        int[] at = new int[2];
        thumbnail.getLocationInWindow(at);
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(png).getPixel(at[0] + thumbnail.getWidth() / 2, at[1] + thumbnail.getHeight() / 2));
        return flow;
    }
}
