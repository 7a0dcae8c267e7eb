/*
 * List adapter for call-in numbers that marks the currently chosen entry with a check icon.
 * newView inflates each row and tags it with a ViewHolder, and bindView reads that tag back to
 * show the item's location and set the icon.
 */
package ui.dialin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.MxSession;

public class PhoneNumberAdapter extends EnhancedArrayAdapter {
    /**
     * The preselected pair, fixed at construction; an entry is checked only when both its location
     * and its number equal these.
     */
    private String selectedLocation;
    private String selectedNumber;

    private class ViewHolder {
        public TextView locationView;
        public ImageView checkIcon;

        public void bind(MxSession.PhoneNumberInfo info) {
            locationView.setText(info.location);
            // Matching both fields keeps two entries that share a location name from both being
            // checked; TextUtils.equals also treats two nulls as equal.
            checkIcon.setVisibility(
                    TextUtils.equals(info.location, selectedLocation) &&
                            TextUtils.equals(info.number, selectedNumber) ?
                            View.VISIBLE : View.GONE);
        }
    }
    public PhoneNumberAdapter(Context context, String location, String number) {
        super(context);
        this.selectedLocation = location;
        this.selectedNumber = number;
    }
    @Override
    protected void bindView(View view, Context context, int position) {
        MxSession.PhoneNumberInfo info = (MxSession.PhoneNumberInfo) getItem(position);
        // The cast relies on the tag that newView sets on each row it inflates.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(info);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int cell) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.locationView = (TextView) view.findViewById(R.id.tv_location);
        holder.checkIcon = (ImageView) view.findViewById(R.id.iv_select);
        view.setTag(holder);
        return view;
    }
}
