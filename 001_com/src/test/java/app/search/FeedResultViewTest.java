package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.binder.share.SearchItem;

/**
 * The Messages tab of the binder search: the feeds found in the binder are listed under the
 * binder's root row.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedResultViewTest {

    @Test
    public void foundFeedsAreListedUnderTheBinder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opened without an "entity" argument: the tab still comes up.
        FeedResultView view = new FeedResultView();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, view).commitNow();

        BinderObject binder = new BinderObject("binder-1", "");
        BinderFeed first = new BinderFeed("binder-1", "feed-1");
        BinderFeed second = new BinderFeed("binder-1", "feed-2");

        // A new query first clears the list and puts up the binder's root row.
        view.onBinderSearchRequestSuccess(null, null, null, null, null, binder, "hello", false);
        assertEquals(1, view.adapter.getCount());

        view.onBinderSearchRequestSuccess(Arrays.asList(first, second), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                binder, "hello", true);

        assertEquals(3, view.adapter.getCount());
        SearchItem root = (SearchItem) view.adapter.getItem(0);
        SearchItem row = (SearchItem) view.adapter.getItem(1);
        assertSame(first, row.data);
        assertEquals(SearchItem.ItemType.ItemBinderFeed, row.itemType);
        assertSame(root, row.parent);
        assertEquals(root.getLevel() + 1, row.getLevel());
        assertEquals("hello", row.keyword);
        assertSame(second, ((SearchItem) view.adapter.getItem(2)).data);
    }
}
