/*
 * Fills the search result list with page and file results. It follows the same two-call protocol
 * as the message list. A call with addMore false clears the list and marks the root row with the
 * binder as loading. A call with addMore true appends one child row per page and per file under
 * the binder's row, numbered on from the adapter's item count, and switches to the empty state
 * when only the root row remains. Each row's subtitle describes the page or file and can be shown
 * below its title.
 */
package app.search;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.SearchItem;

/**
 * The fragment class for displaying the search result pages list.
 */
public class PageFileResultView extends BaseSearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List feeds, List pages,
                                             List files, List todos, List transactions,
                                             BinderObject binder, String query, boolean addMore) {
        if (addMore) {
            // Results for a binder with no row in the list are dropped.
            SearchItem item = findItemForBinder(binder);
            if (item == null) {
                return;
            }

            // A null page list returns before anything changes, leaving the binder row in its
            // earlier state.
            if (pages == null) {
                return;
            }

            item.loadState =
                    SearchItem.LoadState.ItemLoaded;
            // New children carry the binder row's id as parent id and sit one level below it, so
            // updateChildren inserts them under it. Ids continue from the current item count.
            int parentId = item.getId();
            int level = item.getLevel() + 1;
            List<SearchItem> items = new ArrayList<>();
            int id = adapter.getItemCount();

            for (BinderPage page : (List<BinderPage>) pages) {
                SearchItem si = new SearchItem(id++, page.getName(), true, false, parentId, level, false);
                si.parent = item;
                si.data = page;
                si.sectionType = SearchItem.SectionType.SectionBinder;
                si.itemType = SearchItem.ItemType.ItemBinderPage;
                si.loadState = SearchItem.LoadState.ItemLoaded;
                si.keyword = query;
                // Removes " %1$d" from the page label resource and appends the page's own name
                // from BinderPageUtil. If the resource reads "Page %1$d" and that name is "3", the
                // text is "Page 3", and a page named "Intro" gets the subtitle "Page 3: Intro".
                String pageName = getString(R.string.Page).replace(" %1$d", "");
                String text = String.format("%1$s %2$s", pageName, BinderPageUtil.getPageName(page));
                if (!TextUtils.isEmpty(page.getName())) {
                    text = String.format("%1$s: %2$s", text, page.getName());
                    si.setSubtitle(text);
                } else if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
                    text = String.format("%1$s: %2$s", text, page.getOriginalDocumentName());
                    si.setSubtitle(text);
                } else {
                    si.setSubtitle(text);
                }
                items.add(si);
            }

            for (BinderFile file : (List<BinderFile>) files) {
                SearchItem si = new SearchItem(id++, file.getName(), true, false, parentId, level, false);
                si.parent = item;
                si.data = file;
                si.sectionType = SearchItem.SectionType.SectionBinder;
                si.itemType = SearchItem.ItemType.ItemBinderFile;
                si.loadState = SearchItem.LoadState.ItemLoaded;
                si.keyword = query;
                // A file row gets a subtitle only when its name is non-empty; otherwise none is
                // set.
                String text = "";
                if (!TextUtils.isEmpty(file.getName())) {
                    text = String.format("%1$s", file.getName());
                    si.setSubtitle(text);
                }
                items.add(si);
            }

            // Set before updateChildren so the new rows are placed under this binder row.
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
            // Reset path: for a non-empty query the root row takes the binder and loading state,
            // so findItemForBinder can match the results when they arrive.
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
