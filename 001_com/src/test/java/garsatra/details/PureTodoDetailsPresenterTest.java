/*
 * Drives PureTodoDetailsPresenter without a real screen. A flow record on a to-do is written to
 * the server object, the presenter is initialized with the flow and then given a RecordingView,
 * and after the main looper idles the view must have received onFlowDataReady. A text reply is
 * then sent, and once the looper idles again exactly one added item must arrive: a feed whose
 * comment text holds the reply.
 */
package garsatra.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.binder.ui.util.BinderFeedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A flow's detail screen: once the flow opens, a reply typed in its input box is posted and
 * arrives in the flow's activity list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PureTodoDetailsPresenterTest {

    /**
     * Implements every FlowDetailsView callback; only notifyItemsAdded and onFlowDataReady keep
     * what they are given, and showError throws so any reported error fails the test at once.
     */
    static class RecordingView implements FlowDetailsView {
        /**
         * Collects the items from every notifyItemsAdded call in arrival order, so a repeated
         * notification would show up as a second entry.
         */
        final List<Object> added = new ArrayList<>();
        /**
         * Stays null until onFlowDataReady runs; the test reads it to tell that the flow has
         * opened.
         */
        BinderFlow ready;

        @Override public void notifyItemsAdded(List items) { added.addAll(items); }
        @Override public void notifyItemsUpdated(List items) { }
        @Override public void notifyItemsDeleted(List items) { }
        @Override public void notifyBaseObjectUpdate() { }
        @Override public void updateHeaderView() { }
        @Override public void notifyBaseObjectDelete() { }
        @Override public void updateOwnerCapTags() { }
        @Override public void showBinderDeletedAlert() { }
        @Override public void reloadBinderMembers(List members) { }
        @Override public void reloadBots(List bots) { }
        @Override public void updateViewsAfterRoleChange(boolean writeEnable) { }
        @Override public void notifyChecklistUpdate() { }
        @Override public void showUploadFileErrorDialog(int errorCode, String errorMsg) { }
        @Override public void showLargerFileUploadAlert() { }
        @Override public void dismissLargerFileAlertDialog() { }
        @Override public void onWhiteboardCreatedSuccess(BinderFile file) { }
        @Override public void onFlowDataReady(BinderFlow targetFlow) { ready = targetFlow; }
        @Override public void setListData(List allItems) { }
        @Override public void onClose() { }
        @Override public void navigateToBotAutoLink(String link) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    /** A flow of the binder on a base object, as the server would hold it. */
    static BinderFlow flow(String binderId, int type, Object baseObject) {
        // The flow id is "f" plus a fresh server id, so each call makes a separate record in the
        // binder.
        String flowId = "f" + StandInServer.newId();
        Map<String, Object> r = StandInServer.get().record(binderId, flowId);
        r.put("kind", "flow");
        r.put("parent", binderId);
        r.put("binder_id", binderId);
        r.put("name", "Plan the launch");
        r.put("base_object_type", type);
        // With a null base object the key is left out of the record rather than stored as null.
        if (baseObject != null) {
            r.put("base_object", baseObject);
        }
        return new BinderFlow(binderId, flowId);
    }

    @Test
    public void replyIsPostedToTheFlowsActivities() {
        StandInServer.get().reset();
        StandInServer.get().signIn("flow-owner@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Launch", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Plan the launch", null);
        BinderFlow flow = flow(binder.getBinderId(), 0, todo);

        PureTodoDetailsPresenter presenter = new PureTodoDetailsPresenter();
        RecordingView view = new RecordingView();
        // The flow is given to initialize before onViewCreate attaches the view; the looper is
        // then idled so queued results reach the view.
        presenter.initialize(flow);
        presenter.onViewCreate(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the flow opens", view.ready);

        // The reply goes out with an empty list as its second argument.
        presenter.sendTextMessage("Looks good to me", new ArrayList());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, view.added.size());
        // The single added item is cast to BinderFeed and its comment text is read through
        // BinderFeedUtil.getComment; contains allows extra text around the reply.
        BinderFeed reply = (BinderFeed) view.added.get(0);
        assertTrue(BinderFeedUtil.getComment(reply).getText().contains("Looks good to me"));
    }
}
