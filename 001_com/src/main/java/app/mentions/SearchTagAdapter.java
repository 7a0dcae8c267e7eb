/*
 * Array adapter for search filter items, each shown with an icon and a title. newView inflates the
 * tag layout and stores its views in a TagViewHolder. bindView reads that holder back to fill the
 * views for the item at each position.
 */
package app.mentions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import app.binder.share.SearchFilterItem;

public class SearchTagAdapter extends EnhancedArrayAdapter {

    public SearchTagAdapter(Context context) {
        super(context);
    }

    protected void bindView(View convertView, Context context, int position) {
        SearchFilterItem item = (SearchFilterItem) getItem(position);
        // Relies on convertView having come from newView, since the holder is read from its tag.
        TagViewHolder viewHolder = (TagViewHolder) convertView.getTag();
        viewHolder.icon.setImageResource(item.getIconRes());
        viewHolder.title.setText(item.getTitle());
    }

    protected View newView(Context context, int i, ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_search_tag, null);
        TagViewHolder viewHolder = new TagViewHolder();
        viewHolder.icon = (ImageView) v.findViewById(R.id.avatar);
        viewHolder.title = (TextView) v.findViewById(R.id.tv_title);
        viewHolder.subtitle = (TextView) v.findViewById(R.id.tv_subtitle);
        v.setTag(viewHolder);
        return v;
    }

    public long getItemId(int position) {
        SearchFilterItem item = (SearchFilterItem) getItem(position);
        // Row ids come from the item's own id, not from its position.
        return item.getId();
    }

    private class TagViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
