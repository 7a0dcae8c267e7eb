/*
 * Walks the app through its screens. It boots the main activity, gets a binder id from
 * ChatWalk.sharedByBob, writes an open transaction assigned to the user into StandInServer, then
 * opens the chat and taps its transaction holder to reach the list. A delete pushed from the
 * server must then remove the row's title from the visible texts once the app is idle.
 */
package com.belrazo.binder.ui.transactionlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static todo.UserSteps.idle;
import static todo.UserSteps.openBinder;
import static todo.UserSteps.tap;
import static todo.UserSteps.texts;

import android.app.Activity;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.chat.ChatWalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * The transaction list, opened from a chat's banner, as the user sees it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class TransListScreenTest {

    /** The server deletes a transaction that still waits on the user: its row goes. */
    @Test
    public void aDeletedTransactionLeavesTheList() throws Exception {
        Activity main = ChatWalk.boot();
        String binderId = ChatWalk.sharedByBob("approve please");
        String id = "x" + StandInServer.newId();
        Map<String, Object> r = StandInServer.get().record(binderId, id);
        r.put("kind", "transaction");
        r.put("parent", binderId);
        r.put("assigned_to_me", true);
        r.put("title", "Travel expenses");
        // openBinder finds the chat by the name Harvest. The tap on transaction_holder starts a
        // new activity, which followStarted returns as the list.
        Activity chat = openBinder(main, "Harvest");
        tap(chat, R.id.transaction_holder);
        Activity list = StartHost.followStarted();
        // The texts are passed as the message so that a failure shows everything on screen.
        assertTrue(texts(list).toString(), texts(list).contains("Travel expenses"));

        // The push carries only the binder id and transaction id; idle lets it be handled before
        // the texts are read again.
        StandInServer.get().push("transaction", binderId, StandInServer.OP_DELETED, new BinderTransaction(binderId, id));
        idle();
        assertFalse(texts(list).toString(), texts(list).contains("Travel expenses"));
    }
}
