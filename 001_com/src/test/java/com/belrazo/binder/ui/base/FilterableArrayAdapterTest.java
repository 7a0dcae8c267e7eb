/*
 * Exercises FilterableArrayAdapter through a small subclass that matches strings by a
 * case-insensitive prefix and binds each to a TextView. The test filters three names, waits for
 * the asynchronous result to reach the main looper, and checks both count and order. It then adds
 * an item while filtered and clears the filter to see the full list.
 */
package com.belrazo.binder.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterableArrayAdapterTest {

    /** Matches names starting with the filter string, as the mention lists do. */
    private static class Names extends FilterableArrayAdapter {
        Names(Context context) {
            super(context);
        }

        @Override
        protected boolean isMatched(Object object) {
            // Both sides are lowercased, so the filter an matches Anna and Andy but not Bob;
            // mFilterString comes from the base class and is read through toString.
            return ((String) object).toLowerCase().startsWith(mFilterString.toString().toLowerCase());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int type) {
            return new TextView(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ((TextView) view).setText((String) getItem(position));
        }
    }

    /** The filter works on its own thread and answers on the main one. */
    private static void waitForCount(FilterableArrayAdapter adapter, int count) throws InterruptedException {
        // Polls up to 200 rounds, each sleeping 10 ms and then draining the main looper, so it
        // gives up after about 2 seconds. On timeout it returns quietly, and the caller's
        // assertEquals reports the miss.
        for (int i = 0; i < 200 && adapter.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsOnlyTheMatchesAndEverythingForAnEmptyFilter() throws InterruptedException {
        Names adapter = new Names(RuntimeEnvironment.getApplication());
        adapter.addAll(Arrays.asList("Anna", "Bob", "Andy"));

        adapter.setFilterString("an");
        waitForCount(adapter, 2);
        assertEquals(2, adapter.getCount());
        // The matches keep their original order: Anna was added before Andy.
        assertEquals("Anna", adapter.getItem(0));
        assertEquals("Andy", adapter.getItem(1));

        // an item added while filtered joins the full list too
        adapter.add("Bea");
        // An empty filter must show every item, including one added while filtered: 3 + 1 = 4.
        adapter.setFilterString("");
        waitForCount(adapter, 4);
        assertEquals(4, adapter.getCount());
    }
}
