package app.todo4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.list.TodoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * My to-dos: the list gathers the user's to-dos from their binders, and flagging one marks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyTodoListPresenterTest {

    private static class RecordingView implements TodoListView {
        List<AbsTodo> shown;

        @Override public void showTodoList(List<AbsTodo> todoList) { shown = todoList; }
        @Override public void updateViewsAfterRoleChange(boolean isAdmin) { }
        @Override public void onTodoListCreated(List<AbsTodo> todoList) { }
        @Override public void onTodoListUpdated(List<AbsTodo> todoList) { }
        @Override public void onTodoListDeleted(List<AbsTodo> todoList) { }
        @Override public void openTodoDetail(AbsTodo todo) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    @Test
    public void listsMyTodosAndFlagsOne() {
        StandInServer.get().reset();
        StandInServer.get().signIn("my-todos@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Home", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Renew passport", null);

        MyTodoListPresenter presenter = new MyTodoListPresenter();
        RecordingView view = new RecordingView();
        presenter.initialize(null);
        presenter.onViewCreate(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.shown);
        assertEquals(1, view.shown.size());
        assertEquals(todo, view.shown.get(0));

        presenter.flagTodo(view.shown.get(0), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(todo.isMarked());
        presenter.cleanup();
    }
}
