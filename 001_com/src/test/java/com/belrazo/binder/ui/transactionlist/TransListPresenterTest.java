/*
 * Checks TransListPresenter against transaction records written into StandInServer under one
 * binder. Of three transactions, only the one assigned to the user and not expired should reach
 * the view, and fetchFlow should hand back the flow stored on that record. The server is reset and
 * signed in before the binder is made, and the presenter is initialized with the binder id before
 * the view is attached. The main looper is idled after each asynchronous step so that the
 * callbacks run before the assertions.
 */
package com.belrazo.binder.ui.transactionlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The transaction list behind a conversation's banner: it lists only the open transactions
 * assigned to the user, and a tap fetches the transaction's flow to open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransListPresenterTest {

    /**
     * Keeps only the last list passed to setListItems. showError throws, so any error the
     * presenter reports fails the test at once instead of leaving listed null.
     */
    private static class RecordingView implements TransListContract.View {
        List listed;

        @Override public void setListItems(List list) { listed = list; }
        @Override public void notifyTransactionsCreated(List list) { }
        @Override public void notifyTransactionsUpdated(List list) { }
        @Override public void notifyTransactionsDeleted(List list) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    /**
     * Writes a transaction record under the binder with a fresh id prefixed "x", its parent set to
     * the binder and the two flags the test varies, then returns an entity over that record.
     */
    private static BinderTransaction transaction(String binderId, boolean mine, boolean expired) {
        String id = "x" + StandInServer.newId();
        Map<String, Object> r = StandInServer.get().record(binderId, id);
        r.put("kind", "transaction");
        r.put("parent", binderId);
        r.put("assigned_to_me", mine);
        r.put("expired", expired);
        return new BinderTransaction(binderId, id);
    }

    @Test
    public void listsMyOpenTransactionsAndOpensTheirFlow() {
        StandInServer.get().reset();
        StandInServer.get().signIn("approver@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Expenses", true, false);
        String binderId = binder.getBinderId();
        BinderTransaction open = transaction(binderId, true, false);
        // An expired transaction assigned to the user and an open one assigned to someone else;
        // both must be left out, so the list holds one row.
        transaction(binderId, true, true);
        transaction(binderId, false, false);
        BinderFlow flow = new BinderFlow(binderId, "f" + StandInServer.newId());
        // The flow is stored on the open transaction's record, reached again by binder id and
        // transaction id, so fetchFlow has something to return.
        StandInServer.get().record(binderId, open.getId()).put("flow", flow);

        TransListPresenter presenter = new TransListPresenter();
        RecordingView view = new RecordingView();
        presenter.initialize(binderId);
        presenter.onViewCreate(view);
        // Idling the main looper lets the posted load results reach setListItems before listed is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.listed);
        assertEquals(1, view.listed.size());
        assertEquals(open, view.listed.get(0));

        final List<Object> fetched = new ArrayList<>();
        // The callback collects the result; onError throws so a failed fetch fails the test with
        // its message.
        presenter.fetchFlow(open, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                fetched.add(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flow, fetched.get(0));
    }
}
