/*
 * List adapter that draws binders as rows with a thumbnail, a title and a checkbox, and keeps the
 * user's selection in its own list rather than in the rows. newView inflates a row and attaches a
 * ViewHolder as its tag, bindView fills that holder for a position, and a row click toggles both
 * the checkbox and the selection list. sortBinders orders the items by most recent activity, and
 * getSelectedBinders returns the live selection list.
 */
package app.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CategoryBinderAdapter extends EnhancedArrayAdapter implements View.OnClickListener {

    /**
     * Survives row reuse because bind rebuilds each checkbox from it. The contains check relies on
     * UserBinder equality to avoid duplicates.
     */
    private List selectedBinders = new ArrayList();
    /**
     * Picks one activity time per binder. A started meet uses its start time, a meet that has not
     * started uses its creation time, and any other binder uses its last feed timestamp, or the
     * inner binder's updated time when that is 0 or less. Larger times sort first: times 200 and
     * 100 compare to -1, so 200 comes first.
     */
    private Comparator timeComparator = new Comparator() {
        public int compareBinders(final UserBinder v1, final UserBinder v2) {

            // Most recently active binders come first
            long time1, time2;
            if (v1.isMeet()) {
                if (v1.isMeetStarted()) {
                    time1 = v1.getMeetStartTime();
                } else {
                    time1 = v1.getCreatedTime();
                }
            } else {
                time1 = v1.getLastFeedTimestamp();
                // A value of 0 or less is treated as having no feed timestamp.
                if (time1 <= 0L) {
                    time1 = v1.getInnerBinder().getUpdatedTime();
                }
            }

            if (v2.isMeet()) {
                if (v2.isMeetStarted()) {
                    time2 = v2.getMeetStartTime();
                } else {
                    time2 = v2.getCreatedTime();
                }
            } else {
                time2 = v2.getLastFeedTimestamp();
                if (time2 <= 0L) {
                    time2 = v2.getInnerBinder().getUpdatedTime();
                }
            }

            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            }
            return 0;
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareBinders((UserBinder) object1, (UserBinder) object2);
        }
    };

    public class ViewHolder {
        public RoundedImageView thumbnailView;
        public TextView titleView;
        public CheckBox checkBox;

        public void bind(Context context, UserBinder binder, int pos) {
            if (binder == null) {
                return;
            }
            // The binder is stored in the tags so that onClick can find it from the row.
            titleView.setTag(binder);
            titleView.setText(BinderUtil.getDisplayTitle(binder));

            String coverUrl = binder.getThumbnailPath();
            // Binders without a thumbnail fall back to the branding's default cover.
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = Branding.getInstance().getDefaultBrandingCoverPath();
            }

            MXImageLoader.loadBigBinderCover(thumbnailView, coverUrl, false);
            checkBox.setTag(binder);
            // Set on every bind, since a recycled row may still show another binder's checked
            // state.
            checkBox.setChecked(selectedBinders.contains(binder));
        }
    }

    public CategoryBinderAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, Context context, int pos) {
        UserBinder binder = (UserBinder) getItem(pos);
        ((ViewHolder) v.getTag()).bind(context, binder, pos);
    }

    @Override
    protected View newView(Context context, int pos, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater vi = LayoutInflater.from(context);
        View view = vi.inflate(R.layout.row_category_select_binder, null);
        holder.thumbnailView = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
        holder.titleView = (TextView) view.findViewById(R.id.tv_binder_name);
        holder.checkBox = (CheckBox) view.findViewById(R.id.tv_binder_checkbox);

        ImageRecycler.addAdapterView(this, view);
        // The whole row is the click target, and this adapter handles the clicks.
        view.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    public void sortBinders() {
        sort(timeComparator);
    }

    @Override
    public void onClick(View v) {
        // The toggle reads the checkbox's current state, then updates the checkbox and the
        // selection list together so they stay in step.
        ViewHolder holder = (ViewHolder) v.getTag();
        UserBinder binder = (UserBinder) holder.checkBox.getTag();
        boolean isChecked = holder.checkBox.isChecked();

        if (!isChecked) {
            holder.checkBox.setChecked(true);
            if (!selectedBinders.contains(binder)) {
                selectedBinders.add(binder);
            }
        } else {
            holder.checkBox.setChecked(false);
            selectedBinders.remove(binder);
        }
    }

    public List getSelectedBinders() {
        return selectedBinders;
    }
}
