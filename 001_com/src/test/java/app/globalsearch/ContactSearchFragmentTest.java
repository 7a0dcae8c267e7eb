/*
 * Hosts a contact search fragment in a plain fragment activity and feeds it search results
 * directly, then reads the rows back from its list adapter. The test object listens on the shared
 * event bus from setUp to tearDown, so it can check the count event the fragment posts.
 * contactRows filters the adapter down to contact rows and checks every row's view type on the
 * way.
 */
package app.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.binder.share.SearchItem;

/**
 * The Contacts tab of the global search: found contacts become contact rows under the Contacts
 * section, once each, and the tab hears their count; the empty state shows only while no row is
 * found.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchFragmentTest {

    /**
     * Every ActionEvent posted while the test is registered, in order; the count check reads the
     * latest one.
     */
    private final List<ActionEvent> events = new ArrayList<>();
    private ContactSearchFragment fragment;

    @Subscribe
    public void onActionEvent(ActionEvent event) {
        events.add(event);
    }

    /**
     * Registers before the fragment is added so that any event posted while it is created is also
     * caught. commitNow makes the fragment's view exist before any test runs.
     */
    @Before
    public void setUp() {
        BusProvider.getInstance().register(this);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ContactSearchFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Unregister so the bus does not keep this test object after the test ends.
     */
    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Walks every adapter position and keeps only contact rows. It fails if any row's view type
     * falls outside zero to the type count minus one, the range a ListView accepts.
     */
    private List<SearchItem> contactRows() {
        ListAdapter adapter = fragment.getListView().getAdapter();
        List<SearchItem> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SearchItem item = (SearchItem) adapter.getItem(i);
            // Every row must have a row type the list can use.
            int viewType = adapter.getItemViewType(i);
            assertTrue(viewType >= 0 && viewType < adapter.getViewTypeCount());
            if (item.itemType == SearchItem.ItemType.ItemContact) {
                rows.add(item);
            }
        }
        return rows;
    }

    @Test
    public void foundContactsBecomeContactRowsOnceAndReportTheirCount() {
        UserContact alice = new UserContact("contacts", "alice");
        UserContact bob = new UserContact("contacts", "bob");

        // Two contacts for keyword "a" must give two contact rows, in either order. The latest
        // event must then carry id 155, with the count 2 as its tag.
        fragment.onSearchRequestSuccess(Arrays.asList(alice, bob), "a");

        List<SearchItem> rows = contactRows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).data == alice || rows.get(1).data == alice);
        assertTrue(rows.get(0).data == bob || rows.get(1).data == bob);
        ActionEvent event = events.get(events.size() - 1);
        assertEquals(155, event.getId());
        assertEquals(2, (int) event.getTag());

        // The same contact arriving again adds no second row.
        fragment.onSearchRequestSuccess(Arrays.asList(alice), "a");
        assertEquals(2, contactRows().size());
    }

    @Test
    public void anOrgMemberFoundAfterNoContactsHidesTheEmptyState() {
        // The empty view is looked up once and checked after each result.
        View empty = fragment.getView().findViewById(R.id.tv_empty_view);
        // An empty contact result leaves no rows, so the empty state shows.
        fragment.onSearchRequestSuccess(Collections.emptyList(), "zed");
        assertEquals(View.VISIBLE, empty.getVisibility());

        // One organization member found afterwards becomes a contact row, which must hide the
        // empty state.
        fragment.onOrgSearchRequestSuccess(Arrays.asList(new BizGroupMember("org1", "zed")));

        assertEquals(1, contactRows().size());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
