/*
 * Checks with Robolectric that LinearListView keeps one child view per adapter item and rebuilds
 * its children when the data changes, here growing from two rows to three with the new last row
 * showing the added text.
 */
package com.linearlistview;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinearListViewTest {

    @Test
    public void buildsOneChildPerItemAndRebuildsOnChange() {
        LinearListView list = new LinearListView(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")));
        list.setAdapter(adapter);
        assertEquals(2, list.getChildCount());
        // ArrayAdapter.add notifies the adapter's observers, so the child count and the third
        // child are checked straight after it, with no layout pass in between.
        adapter.add("c");
        assertEquals(3, list.getChildCount());
        assertEquals("c", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
