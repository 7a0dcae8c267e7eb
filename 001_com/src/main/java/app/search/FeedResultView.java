/*
 * Fills the search result list with message results. The presenter calls it twice per search.
 * First, with addMore false, it clears the list and, for a non-empty query, puts the binder on the
 * root row in the loading state. Then, with addMore true when the results arrive, it appends one
 * child row per feed and per transaction under the binder's row. New row ids continue from the
 * adapter's item count. The empty state is shown when only the root row is left.
 */
package app.search;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.SearchItem;

/**
 * The fragment class for displaying the search result feeds list.
 */
public class FeedResultView extends BaseSearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List feeds, List pages,
                                             List files, List todos, List transactions,
                                             BinderObject binder, String query, boolean addMore) {

        // addMore true carries results for the binder; false resets the list for a new query.
        if (addMore) {
            SearchItem item = findItemForBinder(binder);
            // With no row for this binder, for example after the list was cleared, the results are
            // dropped.
            if (item == null) {
                return;
            }

            // A null feed list returns early, so the binder row keeps its earlier load state.
            if (feeds == null) {
                return;
            }

            item.loadState = SearchItem.LoadState.ItemLoaded;
            // New children carry the binder row's id as parent id and sit one level below it, so
            // updateChildren inserts them under it.
            int parentId = item.getId();
            int level = item.getLevel() + 1;
            List<SearchItem> items = new ArrayList<>();
            // Continuing from the current count keeps the new ids apart from those already in the
            // list: with one row present the first new row gets id 1.
            int id = adapter.getItemCount();

            for (BinderFeed feed : (List<BinderFeed>) feeds) {
                // The sender's first name, else the name or e-mail that the member has; a missing
                // actor or comment text becomes an empty string, giving ": hello" instead of
                // "null: hello".
                String creator = BinderFeedUtil.getActorFirstName(feed);
                String text = feed.getBinderComment() != null ? feed.getBinderComment().getText() : null;
                if (text == null) {
                    text = "";
                }
                String title = String.format("%s: %s", creator, text);
                SearchItem si = new SearchItem(id++, title, true, false, parentId, level, false);
                si.data = feed;
                si.sectionType = SearchItem.SectionType.SectionBinder;
                si.itemType = SearchItem.ItemType.ItemBinderFeed;
                si.loadState = SearchItem.LoadState.ItemLoaded;
                si.setSelectable(true);
                si.keyword = query;
                si.parent = item;
                items.add(si);
            }
            // Transaction rows are titled with the creator's first name and the transaction title,
            // and a tap opens the transaction's feed.
            for (BinderTransaction trans : (List<BinderTransaction>) transactions) {
                String title = UserNameUtil.getActorFirstName(trans.getCreator()) + ": " + trans.getTitle();
                SearchItem si = new SearchItem(id++, title, true, false, parentId, level, false);
                si.data = trans;
                si.sectionType = SearchItem.SectionType.SectionBinder;
                si.itemType = SearchItem.ItemType.ItemBinderTransaction;
                si.loadState = SearchItem.LoadState.ItemLoaded;
                si.setSelectable(true);
                si.keyword = query;
                si.parent = item;
                items.add(si);
            }

            // The parent's child count is set before updateChildren, which places the children
            // under it.
            item.setChildCount(items.size());
            List<SearchItem> list = adapter.getItems();
            list.addAll(items);
            adapter.getRootItem().loadState =
                    SearchItem.LoadState.ItemLoaded;
            adapter.updateChildren();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);

            // Empty means no rows at all, or only the root row remaining.
            if (list.isEmpty() || (list.size() == 1 && list.get(0) == adapter.getRootItem())) {
                setEmptyState(true, R.string.no_matching_results_found);
            } else {
                setEmptyState(false, "");
            }
        } else {
            // Reset path: an empty query just clears the list. Otherwise the root row takes the
            // binder, so findItemForBinder can find it when the results arrive.
            adapter.clearItems();
            if (TextUtils.isEmpty(query)) {
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            } else {
                adapter.refresh();
                adapter.getRootItem().data = binder;
                adapter.getRootItem().loadState =
                        SearchItem.LoadState.ItemLoading;
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
