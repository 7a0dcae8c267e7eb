/*
 * Sets up a signed-in user, a binder and a flow record in StandInServer, then drives
 * FlowChecklistPresenterImpl through one checklist's life. It creates the checklist with two
 * tasks, reloads it into the view, and completes one task. RecordingView counts edit successes,
 * keeps the checklist and tasks it was last given, and collects every updated task. Its failure
 * and error callbacks throw, so any failure ends the test at once. The main looper is idled after
 * each presenter call so that posted results reach the view before the asserts.
 */
package app.flow.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.flow.FlowChecklistView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.binder.share.ChecklistItem;

/**
 * A flow's checklist: creating it with its tasks, showing it again, and ticking a task off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowChecklistPresenterImplTest {

    private static class RecordingView implements FlowChecklistView {
        int editSuccess;
        BinderChecklist checklist;
        List tasks;
        /**
         * Gathers the tasks from every notifyChecklistTaskUpdated call, not just the last one.
         */
        final List<Object> updated = new ArrayList<>();

        @Override public void onEditSuccess() { editSuccess++; }
        @Override public void onDeleteSuccess() { }
        @Override public void onEditFailed() { throw new AssertionError("edit failed"); }
        @Override public void setChecklistAndTasks(BinderChecklist checklist, List tasks) { this.checklist = checklist; this.tasks = tasks; }
        @Override public void notifyChecklistUpdated() { }
        @Override public void notifyChecklistDeleted() { }
        @Override public void notifyChecklistTaskAdded(List tasks) { }
        @Override public void notifyChecklistTaskUpdated(List tasks) { updated.addAll(tasks); }
        @Override public void notifyChecklistTaskDeleted(List tasks) { }
        @Override public void setTemplateData(ChecklistTemplate data) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    private static ChecklistItem newTask(String name) {
        // A TYPE_NEW item that carries only a name, the form in which createCheckList is given its
        // tasks here.
        ChecklistItem item = new ChecklistItem(ChecklistItem.TYPE_NEW);
        item.setName(name);
        return item;
    }

    @Test
    public void checklistIsCreatedShownAndItsTaskCompleted() {
        // Reset before signing in, so records from earlier tests cannot show up under this binder.
        StandInServer.get().reset();
        StandInServer.get().signIn("checklist-owner@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Moving", false, false);
        String flowId = "f" + StandInServer.newId();
        // The flow exists only as this record, keyed by the binder id and a fresh flow id, with
        // its kind, parent and binder id filled in. The BinderFlow below names the same two ids.
        Map<String, Object> r = StandInServer.get().record(binder.getBinderId(), flowId);
        r.put("kind", "flow");
        r.put("parent", binder.getBinderId());
        r.put("binder_id", binder.getBinderId());
        BinderFlow flow = new BinderFlow(binder.getBinderId(), flowId);

        FlowChecklistPresenterImpl presenter = new FlowChecklistPresenterImpl();
        RecordingView view = new RecordingView();
        presenter.initialize(flow);
        presenter.onViewCreate(view);
        shadowOf(Looper.getMainLooper()).idle();

        // FlowChecklistFragment hands the ids its name mentions as the second argument.
        presenter.createCheckList("Packing", Arrays.asList(StandInServer.get().getUserId()),
                Arrays.asList(newTask("Books"), newTask("Plates")));
        shadowOf(Looper.getMainLooper()).idle();
        // Two tasks in one create call should give a single onEditSuccess, not one per task.
        assertEquals("one success once both tasks are made", 1, view.editSuccess);

        // The asserts on view.checklist and view.tasks rely on reload to fill them, not on what
        // creation alone showed.
        presenter.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.checklist);
        assertEquals("Packing", view.checklist.getName());
        assertEquals(2, view.tasks.size());

        ChecklistTask books = null;
        // The test does not rely on the order of the returned tasks, so it finds Books by name.
        for (Object t : view.tasks) {
            if ("Books".equals(((ChecklistTask) t).getName())) {
                books = (ChecklistTask) t;
            }
        }
        assertNotNull(books);
        assertFalse(books.isCompleted());
        // The task goes back to the presenter through ChecklistItem.fromTask. The asserts then
        // check the same ChecklistTask object, so they expect it to be updated in place and handed
        // to notifyChecklistTaskUpdated.
        presenter.completedChecklistTask(ChecklistItem.fromTask(books), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(books.isCompleted());
        assertEquals("completing keeps the task's name", "Books", books.getName());
        assertTrue(view.updated.contains(books));
    }
}
