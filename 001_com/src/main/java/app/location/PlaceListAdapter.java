/*
 * Adapter for Place rows in the fragment's nearby and search lists, marking the row at
 * selectedPosition with a select icon. newView inflates a row and stores a PlaceViewHolder as its
 * tag; bindView reads that tag back, so it expects only views made by newView, and lets the holder
 * fill the texts.
 */
package app.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public class PlaceListAdapter extends EnhancedArrayAdapter {
    /**
     * Index of the row that shows the select icon; the fragment resets it to 0 when the list is
     * replaced and sets it on taps.
     */
    public int selectedPosition = 0;

    public class PlaceViewHolder {
        public TextView addressView;
        public ImageView selectIcon;
        public Space spacer;
        public TextView titleView;

        public PlaceViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.map_title);
            this.addressView = (TextView) view.findViewById(R.id.map_address);
            this.selectIcon = (ImageView) view.findViewById(R.id.map_select_iv);
            this.spacer = (Space) view.findViewById(R.id.map_space);
        }

        public void bind(Context context, Place place, int position) {
            String title = place.getTitle();
            String address = place.getAddress();
            // Three cases: no title and no address shows a bracketed Location placeholder; only an
            // address moves it into the title line and hides the second line; otherwise both lines
            // show, even when the address is empty.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                this.titleView.setText("[" + context.getString(R.string.Location) + "]");
                this.spacer.setVisibility(View.GONE);
                this.addressView.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                this.titleView.setText(address);
                this.spacer.setVisibility(View.GONE);
                this.addressView.setVisibility(View.GONE);
            } else {
                this.titleView.setText(title);
                this.addressView.setText(address);
                this.spacer.setVisibility(View.VISIBLE);
                this.addressView.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift when
            // the selection moves.
            if (position == PlaceListAdapter.this.selectedPosition) {
                this.selectIcon.setVisibility(View.VISIBLE);
            } else {
                this.selectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public PlaceListAdapter(Context context) {
        super(context);
    }

    protected void bindView(View view, Context context, int position) {
        ((PlaceViewHolder) view.getTag()).bind(context, (Place) super.getItem(position), position);
    }

    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's layout params are not resolved against
        // the list.
        View convertView = LayoutInflater.from(context).inflate(R.layout.map_place_list_item, null);
        convertView.setTag(new PlaceViewHolder(convertView));
        return convertView;
    }
}
