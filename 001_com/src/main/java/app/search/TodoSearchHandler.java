package app.search;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.binder.share.SearchItem;

public class TodoSearchHandler extends BaseSearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List binders, List users, List feeds, List todos, List pages, BinderObject currentBinder, String constraint, boolean isWeakNetwork) {
        if(isWeakNetwork) {
            SearchItem parentItem = this.findItemForBinder(currentBinder);
            // The results are dropped when no item matches the binder.
            if(parentItem == null) {
                return;
            }

            if(todos != null) {
                parentItem.loadState = SearchItem.LoadState.ItemLoaded;
                List childItems = new ArrayList();
                int childLevel = parentItem.getLevel() + 1;
                int parentId = parentItem.getId();
                int itemId = this.adapter.getItemCount();
                Iterator iterator = todos.iterator();

                while(iterator.hasNext()) {
                    Object todoObject = iterator.next();
                    BinderTodo t = (BinderTodo)todoObject;
                    SearchItem child = new SearchItem(itemId, t.getName(), true, false, parentId, childLevel, false);
                    child.parent = parentItem;
                    child.data = t;
                    child.sectionType = SearchItem.SectionType.SectionBinder;
                    child.itemType = SearchItem.ItemType.ItemBinderTodo;
                    child.loadState = SearchItem.LoadState.ItemLoaded;
                    child.keyword = constraint;
                    childItems.add(child);
                    ++itemId;
                }

                parentItem.setChildCount(childItems.size());
                List allItems = this.adapter.getItems();
                // The children are added to the master list, not to the displayed rows.
                // updateChildren shows the ones whose parent is reachable from the root through
                // expanded items.
                allItems.addAll(childItems);
                this.adapter.getRootItem().loadState = SearchItem.LoadState.ItemLoaded;
                this.adapter.updateChildren();
                this.adapter.notifyDataSetChanged();
                this.progressBar.setVisibility(View.GONE);
                if(allItems.isEmpty()) {
                    this.setEmptyState(true, R.string.no_matching_results_found);
                } else {
                    this.setEmptyState(false, "");
                }
            }
        } else {
            // Clears both displayed rows and stored items before starting a new search.
            this.adapter.clearItems();
            if(TextUtils.isEmpty(constraint)) {
                this.adapter.notifyDataSetChanged();
                this.progressBar.setVisibility(View.GONE);
            } else {
                this.adapter.refresh();
                // The root takes the binder being searched and is marked as loading; the flagged
                // branch later sets it to loaded.
                this.adapter.getRootItem().data = currentBinder;
                this.adapter.getRootItem().loadState = SearchItem.LoadState.ItemLoading;
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }

    }
}
