/*
 * Adapts RepeatFragment.SelectItem objects to cells of one fixed size, labelling each with its
 * item label. A selected cell gets the branding colour as background with white text, and any
 * other cell gets white background with black text. Filtering goes through isMatched, a
 * case-insensitive substring test on the label.
 */
package app.meet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;

public class MonthlyListAdapter extends FilterableArrayAdapter {
    /**
     * Equal to itemWidth, so each cell is square. For example, a width of 120 gives 120 x 120
     * cells.
     */
    private int itemHeight;
    private int itemWidth;

    public static class ItemViewHolder
    {
        public TextView titleView;
    }

    public MonthlyListAdapter(Context context, int width) {
        super(context);

        itemWidth = width;
        itemHeight = itemWidth;
    }

    /**
     * A cell passes the filter when its label contains the filter string, ignoring case.
     */
    @Override
    protected boolean isMatched(Object object) {
        RepeatFragment.SelectItem item = (RepeatFragment.SelectItem) object;
        // With no filter every item passes. With a filter set, an item with a null label fails.
        return mFilterString == null || (item.label != null
                && item.label.toLowerCase().contains(mFilterString.toString().toLowerCase()));
    }

    @Override
    protected View newView(Context context, int cursor, ViewGroup parent, int side) {
        // Inflated without a parent, so the cell size comes only from the params set on the title
        // below.
        View layout = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.titleView = (TextView)layout.findViewById(R.id.title);
        // The holder is stored in the view tag so bindView can reach the title without another
        // lookup.
        layout.setTag(holder);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        holder.titleView.setLayoutParams(layoutParams);
        return layout;
    }

    @Override
    protected void bindView(View view, Context context, int cursor) {
        RepeatFragment.SelectItem item = (RepeatFragment.SelectItem)getItem(cursor);
        ItemViewHolder holder = (ItemViewHolder)view.getTag();
        holder.titleView.setText(item.label);

        // The colours are set in both branches so a reused cell drops its previous selected look.
        if (item.selected)
        {
            holder.titleView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.titleView.setBackgroundResource(R.color.white);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

}
