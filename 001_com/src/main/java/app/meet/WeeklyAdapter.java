/*
 * Adapter for the weekly list of RepeatFragment.SelectItem rows. newView inflates layout_weekly
 * and stores a ViewHolder in the view's tag. bindView reads that tag to show each row's label and
 * a check icon that appears only for selected days.
 */
package app.meet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class WeeklyAdapter extends FilterableArrayAdapter {


    public WeeklyAdapter(Context context) {
        super(context);
    }

    /**
     * A weekday passes the filter when its label contains the filter string, ignoring case.
     */
    @Override
    protected boolean isMatched(Object object) {
        RepeatFragment.SelectItem item = (RepeatFragment.SelectItem) object;
        return mFilterString == null || (item.label != null
                && item.label.toLowerCase().contains(mFilterString.toString().toLowerCase()));
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The tag is set only in newView, so every view passed here must have been created by that
        // method.
        final RepeatFragment.SelectItem item = (RepeatFragment.SelectItem) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(item.label);
        holder.checkIcon.setVisibility(item.selected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_weekly, null);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.checkIcon = (ImageView) view.findViewById(R.id.select_iv);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView titleView;
        public ImageView checkIcon;
    }
}
