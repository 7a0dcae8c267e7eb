/*
 * Exercises EnhancedArrayAdapter through Names, a minimal subclass that shows each String item in
 * a TextView. A counting DataSetObserver tracks notifications across four steps: an add, a batched
 * addAll and sort with notify-on-change off, an explicit notifyDataSetChanged, and a remove. Row
 * contents and positions are checked at the end.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnhancedArrayAdapterTest {

    /**
     * Raw type: items are plain Objects, so bindView casts getItem to String, and any other item
     * type would fail with a ClassCastException.
     */
    private static class Names extends EnhancedArrayAdapter {
        Names(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            return new TextView(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ((TextView) view).setText((String) getItem(position));
        }
    }

    @Test
    public void batchedChangesNotifyOnceAndRowsShowTheirItems() {
        Names adapter = new Names(RuntimeEnvironment.getApplication());
        // A one-element array, so the anonymous observer can increment a counter that a local int
        // would not allow.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.add("b");
        assertEquals(1, changes[0]);

        // With notifications off, addAll and sort change the list, yet the counter stays at 1.
        adapter.setNotifyOnChange(false);
        adapter.addAll(Arrays.asList("c", "a"));
        adapter.sort(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        });
        assertEquals(1, changes[0]);
        // The explicit notify brings the count to 2 and switches per-change notifications back on,
        // so remove alone moves it to 3.
        adapter.notifyDataSetChanged();
        assertEquals(2, changes[0]);
        // notifying turned change notes back on
        adapter.remove("c");
        assertEquals(3, changes[0]);

        // Trace: "b" alone, then adding "c" and "a" gives b,c,a; sorting gives a,b,c; removing "c"
        // leaves a,b. That is two rows, row 0 shows "a", and "b" sits at position 1.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, null);
        assertEquals("a", ((TextView) row).getText().toString());
        assertEquals(1, adapter.getPosition("b"));
    }
}
