package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.binder.share.SearchItem;

/**
 * The Binders tab of the global search: a binder the server found is listed collapsed; a tap
 * asks for its contents, which are then listed under it, and a second tap folds them away.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFragmentTest {

    @Test
    public void aFoundBinderExpandsToWhatWasFoundInItAndCollapsesAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ListAdapter rows = fragment.getListView().getAdapter();

        UserBinder binder = new UserBinder("user", "binder-1");
        fragment.onSearchRequestSuccess(Collections.singletonList(binder), "plan", true, 0, 0, 0);

        // The two section headers, then the binder.
        assertEquals(3, rows.getCount());
        SearchItem binderRow = (SearchItem) rows.getItem(2);
        assertSame(binder, binderRow.data);
        assertTrue(binderRow.isReadyToLoad());

        // The first tap asks for the binder's contents.
        fragment.onListItemClick(fragment.getListView(), null, 2, 2);
        assertTrue(binderRow.isLoading());
        assertEquals(3, rows.getCount());

        BinderPage page = new BinderPage("binder-1", "page-1");
        fragment.onBinderSearchRequestSuccess(Collections.emptyList(), Arrays.asList(page),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                binder, "plan");

        assertEquals(4, rows.getCount());
        SearchItem pageRow = (SearchItem) rows.getItem(3);
        assertSame(page, pageRow.data);
        assertEquals(SearchItem.ItemType.ItemBinderPage, pageRow.itemType);
        assertSame(binderRow, pageRow.parent);
        assertEquals(binderRow.getLevel() + 1, pageRow.getLevel());

        // The expand control folds the contents away and opens them again, without a new request.
        fragment.onExpandViewClicked(null, 2);
        assertEquals(3, rows.getCount());
        fragment.onExpandViewClicked(null, 2);
        assertEquals(4, rows.getCount());
        assertTrue(binderRow.isLoaded());
    }
}
