package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.clickable;
import static todo.UserSteps.idle;
import static todo.UserSteps.longPressAndChoose;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import todo.UserSteps;

/**
 * A message's thread (a text message flow) as a user meets it in a conversation: opened by Reply
 * and from the reply's feed item, turned into a to-do, given a checklist whose task is checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class FlowScreensTest {

    @Before
    public void signOut() {
        UserSteps.signOut();
    }

    @Test
    public void aMessageThreadOpensFromItsReplyAndTakesAChecklist() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start());
        ((EditText) binder.findViewById(R.id.et_input)).setText("Snacks for Friday");
        binder.findViewById(R.id.btn_send).performClick();
        idle();
        ListView chat = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        longPressAndChoose(chat, chat.getChildAt(1), R.string.Reply);
        MXStackActivity thread = (MXStackActivity) StartHost.followStarted();
        assertTrue(thread.getTopFragment() instanceof TextMessageFragment);
        ((EditText) thread.findViewById(R.id.et_input)).setText("Chips and fruit");
        thread.findViewById(R.id.btn_send).performClick();
        idle();
        assertTrue(StartHost.visibleTexts(thread.findViewById(R.id.recyclerView)).contains("Chips and fruit"));
        thread.onBackPressed();
        idle();

        // The reply's item in the chat opens the thread again.
        View reply = clickable(chat.getChildAt(2), R.id.layout_reply_container);
        reply.performClick();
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
    }

    /**
     * A transaction reaches a conversation from the server (an approval another party asks of
     * me): the chat's banner opens the list, and its row the transaction's flow.
     */
    @Test
    public void aTransactionAssignedToMeIsListedAndOpens() throws Exception {
        Activity binder = UserSteps.newConversation(UserSteps.start());
        serverAssignsTransaction("Budget", "Approve the budget");

        View banner = binder.findViewById(R.id.transaction_holder);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Activity list = StartHost.followStarted();
        ListView rows = UserSteps.findList(list.getWindow().getDecorView(), ListAdapter.class);
        assertEquals(1, rows.getCount());
        StartHost.writePicture(list, "/tmp/todos-transactions.png");
        UserSteps.tapRow(rows, 0);

        MXStackActivity flow = (MXStackActivity) StartHost.followStarted();
        assertTrue(flow.getTopFragment() instanceof TransactionDetailsFragment);
        assertTrue(StartHost.visibleTexts(flow.getActionBarView()).contains("Budget"));
        assertTrue(StartHost.visibleTexts(flow.findViewById(R.id.recyclerView)).contains("Approve the budget"));
        StartHost.writePicture(flow, "/tmp/todos-transaction.png");
    }

    /** The server's side: a transaction assigned to me in my conversation, with its flow. */
    private static void serverAssignsTransaction(String title, String content) {
        StandInServer server = StandInServer.get();
        String binderId = StandInBinders.userBinders(server.getUserId()).get(0).getBinderId();
        BinderTransaction transaction = new BinderTransaction(binderId, "x" + StandInServer.newId());
        Map<String, Object> record = server.record(binderId, transaction.getId());
        record.put("kind", "transaction");
        record.put("parent", binderId);
        record.put("title", title);
        record.put("content", content);
        record.put("assigned_to_me", true);
        record.put("active", true);
        record.put("created_time", StandInBinders.now());
        BinderFlow flow = new BinderFlow(binderId, "w" + StandInServer.newId());
        Map<String, Object> thread = server.record(binderId, flow.getId());
        thread.put("kind", StandInBinders.KIND_FLOW);
        thread.put("parent", binderId);
        thread.put("binder_id", binderId);
        thread.put("base_object", transaction);
        thread.put("base_object_type", 80);
        thread.put("name", title);
        record.put("flow", flow);
        server.push("transaction", binderId, StandInServer.OP_CREATED, transaction);
        idle();
    }
}
