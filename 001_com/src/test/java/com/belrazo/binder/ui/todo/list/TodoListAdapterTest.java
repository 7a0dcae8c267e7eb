package com.belrazo.binder.ui.todo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

/**
 * The to-do lists (my to-dos, a binder's to-do tab): completed to-dos sink to a collapsed
 * "completed" section after the open ones, and the priority order puts flagged to-dos first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TodoListAdapterTest {

    private static BinderTodo todo(String id, String name, boolean completed, boolean marked, long created) {
        Map<String, Object> record = StandInServer.get().record("binder-todo-list-test", id);
        record.put("name", name);
        record.put("completed", completed);
        record.put("marked", marked);
        record.put("created_time", created);
        return new BinderTodo("binder-todo-list-test", id);
    }

    @Test
    public void completedToDosFoldIntoOneSectionAfterTheFlaggedAndOpenOnes() {
        BinderTodo plain = todo("t1", "Plain", false, false, 1L);
        BinderTodo done = todo("t2", "Done", true, true, 2L);
        BinderTodo flagged = todo("t3", "Flagged", false, true, 3L);
        TodoListAdapter adapter = new TodoListAdapter(RuntimeEnvironment.getApplication(), true, 0, null);

        adapter.addAll(Arrays.asList(plain, done, flagged));
        adapter.sortBy(TodoListFragment.SortOrder.PRIORITY);

        assertEquals(1, adapter.getCompletedCount());
        // Two open rows and the collapsed "1 completed" header; the completed row is hidden.
        assertEquals(3, adapter.getCount());
        assertEquals(2, adapter.getSelectableCount());
        AbsTodo first = (AbsTodo) adapter.getTodos().get(0);
        assertSame(flagged, first);
    }
}
