package todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.flow.todo.TodoDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/** A to-do's detail hears of its to-do's changes while it is open, and no longer once closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TodoDetailsPresenterTest {

    @Test
    public void aClosedDetailNoLongerHearsOfItsTodo() {
        StandInServer.get().reset();
        StandInServer.get().signIn("todo-owner@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Chores", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Buy milk", null);
        // One-element array so the anonymous subclass can count its calls.
        int[] heard = new int[1];
        TodoDetailsPresenter detail = new TodoDetailsPresenter() {
            @Override
            public void onTodoUpdated() {
                heard[0]++;
            }
        };
        detail.initialize(null);
        detail.setBaseObject(todo);
        // Dynamic proxy view: methods returning boolean answer false and all others return null,
        // so no real screen is needed.
        detail.onViewCreate((TodoDetailsView) Proxy.newProxyInstance(TodoDetailsView.class.getClassLoader(),
                new Class<?>[]{TodoDetailsView.class}, (p, m, args) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null));
        shadowOf(Looper.getMainLooper()).idle();

        // The to-do is completed and then reopened elsewhere, once with the detail open, once closed.
        TodoProfileInteractor elsewhere = new TodoProfileInteractorImpl();
        // A separate interactor on the same to-do, with no callback, makes the changes the detail
        // should notice.
        elsewhere.init(todo, (TodoProfileInteractor.OnTodoProfileCallback) null);
        elsewhere.markCompleted(true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
        // Cleanup comes between the two changes, so only the first may reach onTodoUpdated.
        detail.cleanup();
        elsewhere.markCompleted(false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
    }
}
