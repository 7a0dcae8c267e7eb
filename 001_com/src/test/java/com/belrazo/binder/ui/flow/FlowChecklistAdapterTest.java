/*
 * Drives the adapter directly with hand-built rows and both constructor arguments null, with no
 * screen behind it. The tests check which rows it hands back for saving and what removing a row
 * returns.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belrazo.binder.model.entity.ChecklistTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.ChecklistItem;

/**
 * The checklist screen saves through these lists: new rows (typed on the screen) are created,
 * existing task rows are updated, and a removed new row is never sent as a delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowChecklistAdapterTest {

    @Test
    public void saveSendsNamedNewRowsAsNewAndTaskRowsAsExisting() {
        FlowChecklistAdapter adapter = new FlowChecklistAdapter(null, null);
        ChecklistItem existing = ChecklistItem.fromTask(new ChecklistTask("binder1", "task1"));
        // Rows made with the constructor rather than fromTask are the new ones; the blank row
        // checks that an empty name keeps a new row out.
        ChecklistItem typed = new ChecklistItem(1);
        typed.setName("Buy milk");
        ChecklistItem blank = new ChecklistItem(1);
        blank.setName("");
        List<ChecklistItem> rows = new ArrayList<>();
        rows.add(existing);
        rows.add(typed);
        rows.add(blank);
        adapter.setItems(rows);

        // Only the named new row comes back, as the same object; the blank one is dropped.
        List newTasks = adapter.getNewTasks();
        assertEquals(1, newTasks.size());
        assertSame(typed, newTasks.get(0));

        // Only the fromTask row is here; new rows, named or not, are left out.
        List existingTasks = adapter.getCheckableTasks();
        assertEquals(1, existingTasks.size());
        assertSame(existing, existingTasks.get(0));
    }

    @Test
    public void removingANewRowGivesNothingToDelete() {
        FlowChecklistAdapter adapter = new FlowChecklistAdapter(null, null);
        ChecklistItem existing = ChecklistItem.fromTask(new ChecklistTask("binder1", "task1"));
        ChecklistItem typed = new ChecklistItem(1);
        typed.setName("Call back");
        List<ChecklistItem> rows = new ArrayList<>();
        rows.add(existing);
        rows.add(typed);
        adapter.setItems(rows);

        // The typed row at index 1 returns null, so there is nothing to delete; the task row then
        // returns itself, and the count ends at zero.
        assertNull(adapter.removeItemAt(1));
        assertSame(existing, adapter.removeItemAt(0));
        assertEquals(0, adapter.getItemCount());
    }
}
