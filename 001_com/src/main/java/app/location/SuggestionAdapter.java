/*
 * Base adapter for autocomplete suggestions whose rows come from filteredItems rather than from
 * the ArrayAdapter's own storage. A subclass supplies filterItems; the Filter runs it in
 * performFiltering, which Android calls off the UI thread, and publishResults swaps the list in
 * and notifies observers on the UI thread.
 */
package app.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public abstract class SuggestionAdapter extends ArrayAdapter implements Filterable {

    public ArrayList filteredItems;
    public String filterText = "";

    /**
     * filteredItems must be assigned, by a subclass or a published filter, before the list asks
     * for a count.
     */
    public int getCount() {
        return this.filteredItems.size();
    }

    public class Suggestion {
        public CharSequence address;
        public CharSequence title;

        public Suggestion(CharSequence title, CharSequence address) {
            this.title = title;
            this.address = address;
        }

        /**
         * The filter's default result-to-string conversion uses this, so picking a suggestion
         * writes its address into the text field.
         */
        public String toString() {
            return this.address.toString();
        }
    }

    public SuggestionAdapter(Context context, int resource) {
        super(context, resource);
    }

    public Object getItem(int position) {
        return getSuggestion(position);
    }

    public Suggestion getSuggestion(int index) {
        return (Suggestion) this.filteredItems.get(index);
    }

    public abstract ArrayList filterItems(CharSequence charSequence);

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null query, or a null list from filterItems, yields empty results with count
                // 0.
                if (constraint != null) {
                    ArrayList items = SuggestionAdapter.this.filterItems(constraint);
                    if (items != null) {
                        filterResults.values = items;
                        filterResults.count = items.size();
                    }
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                    SuggestionAdapter.this.filteredItems = (ArrayList) results.values;
                }
                // Example: filterItems returns an empty list, so filteredItems becomes that list,
                // the count is 0 and observers get an invalidation instead of a change.
                if (results == null || results.count <= 0) {
                    SuggestionAdapter.this.notifyDataSetInvalidated();
                } else {
                    SuggestionAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }
}
