/*
 * Supplies the rows of the highlights filter list. Each row shows one string item, drawn in the
 * organization branding color when its position matches the selected position and in dark gray
 * otherwise. newView builds a row and stores its ViewHolder as the view's tag, and bindView reads
 * that tag back, so every view bound here must come from newView. The selection starts at 0 and is
 * changed from outside through setSelectedPosition.
 */
package app.highlights;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public class HighlightFilterAdapter extends EnhancedArrayAdapter {


    private int selectedPosition = 0;

    /**
     * Both branding values are read once in the constructor, so a later branding change does not
     * reach an adapter that already exists.
     */
    private final ColorFilter brandingColorFilter;

    private final int brandingColor;

    public HighlightFilterAdapter(Context context) {
        super(context);
        brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
        brandingColor = OrgBranding.getInstance().getBrandingColor();
    }

    private boolean isSelected(int position) {
        return position == selectedPosition;
    }

    @Override
    protected void bindView(View newView, Context context, int position) {
        ViewHolder viewHolder = (ViewHolder) newView.getTag();
        newView.setVisibility(View.VISIBLE);
        viewHolder.name.setTextColor(isSelected(position) ? brandingColor : ContextCompat.getColor(context, R.color.mxDarkgray));
        viewHolder.name.setText((String) getItem(position));

        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.icon.setColorFilter(isSelected(position) ? brandingColorFilter : null);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder();
        View newView = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        vh.icon = newView.findViewById(R.id.filter_icon);
        vh.name = newView.findViewById(R.id.filter_name);
        newView.setTag(vh);
        return newView;
    }

    /**
     * Only stores the index. Rows are redrawn only when the caller then calls
     * notifyDataSetChanged, and an index with no matching row highlights nothing.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
