package todo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.creation.TodoCreationView;
import com.belrazo.binder.ui.todo.list.TodoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.todo4.BinderTodoListPresenter;

/**
 * A binder's to-do tab: the quick-add box creates a to-do, the list shows it, and ticking it
 * completes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TodoCreationPresenterImplTest {

    /**
     * Records every created and updated to-do, and the write flag that the list presenter reports
     * through updateViewsAfterRoleChange; all other callbacks are ignored.
     */
    private static class ListView implements TodoListView {
        final List<AbsTodo> created = new ArrayList<>();
        final List<AbsTodo> updated = new ArrayList<>();
        boolean canWrite;

        @Override public void showTodoList(List<AbsTodo> todoList) { }
        @Override public void updateViewsAfterRoleChange(boolean isAdmin) { canWrite = isAdmin; }
        @Override public void onTodoListCreated(List<AbsTodo> todoList) { created.addAll(todoList); }
        @Override public void onTodoListUpdated(List<AbsTodo> todoList) { updated.addAll(todoList); }
        @Override public void onTodoListDeleted(List<AbsTodo> todoList) { }
        @Override public void openTodoDetail(AbsTodo todo) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        /**
         * Throwing here makes any error the presenter reports fail the test at once instead of
         * passing unnoticed.
         */
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    /**
     * Holds no state; only showError matters, and it fails the test on any error.
     */
    private static class CreationView implements TodoCreationView {
        @Override public void updateViews() { }
        @Override public void updateViewsAfterRoleChange() { }
        @Override public void reloadBinderMembers(List list) { }
        @Override public void reloadBots(List list) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    @Test
    public void addedTodoIsListedAndCanBeCompleted() {
        StandInServer.get().reset();
        // Sign-in comes before createBinder, because the write check below expects the signed-in
        // user to be allowed to add to this binder.
        StandInServer.get().signIn("todo-owner@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Project", false, false);

        BinderTodoListPresenter list = new BinderTodoListPresenter();
        ListView listView = new ListView();
        // The list presenter is initialized and attached before anything is added, so its view is
        // already listening when the new to-do is reported.
        list.initialize(binder);
        list.onViewCreate(listView);
        TodoCreationPresenterImpl creation = new TodoCreationPresenterImpl();
        creation.initialize(binder);
        creation.onViewCreate(new CreationView());
        // Idling runs the work the presenters posted to the main looper, so the role update that
        // sets canWrite has arrived before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the owner may add to-dos", creation.canWrite() && listView.canWrite);

        // The creation presenter gets only the name and an empty list; the new to-do is then read
        // from the list view's onTodoListCreated record.
        creation.addTodo("Write the report", new ArrayList());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listView.created.size());
        BinderTodo todo = (BinderTodo) listView.created.get(0);
        assertEquals("Write the report", todo.getName());

        list.completeTodo(todo, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(todo.isCompleted());
        // Only the last update is compared, so earlier update callbacks do not affect the check.
        assertEquals(todo.getId(), listView.updated.get(listView.updated.size() - 1).getId());
    }
}
