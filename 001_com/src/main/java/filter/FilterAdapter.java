/*
 * Builds the timeline's filter rows and draws each one with a title, a binder count and a
 * selection mark. The three fixed rows are always first, and setItems both replaces the binders
 * that every count reads and resets the rows to those three. getItemViewType sorts a row's
 * category into a type, which getTitle uses to pick a localized title or the category's own name.
 * bindView compares each row with selectedCategory by identity to choose the text colour and show
 * the check icon.
 */
package filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline's filter dropdown: All, Favorites and Unread first, then the user's categories. Each
 * row is a UserCategory (the first three are fixed markers) and its view type tells the timeline
 * how to filter: 0 All, 1 Favorites, 2 Unread, 3 a category, 4 a team category, 5 the default
 * category, 6 an organization category. Each row shows how many of the binders handed to setItems
 * it keeps.
 */
public class FilterAdapter extends EnhancedArrayAdapter {

    /**
     * The fixed rows are told apart by reference (==), never by equals, so a category from
     * elsewhere that equals one of them is still treated as a plain category.
     */
    public static final UserCategory ALL_CATEGORY = new UserCategory();
    public static final UserCategory FAVORITE_CATEGORY = new UserCategory();
    public static final UserCategory UNREAD_CATEGORY = new UserCategory();

    public static final int TYPE_ALL = 0;
    public static final int TYPE_FAVORITES = 1;
    public static final int TYPE_UNREAD = 2;
    public static final int TYPE_CATEGORY = 3;
    public static final int TYPE_TEAM = 4;
    public static final int TYPE_DEFAULT = 5;
    public static final int TYPE_ORG = 6;

    /**
     * The binders that each row counts over; only setItems replaces them.
     */
    private final List<UserBinder> binders = new ArrayList<>();
    private UserCategory selectedCategory = ALL_CATEGORY;

    public FilterAdapter(Context context) {
        super(context);
        addFixedRows();
    }

    private void addFixedRows() {
        add(ALL_CATEGORY);
        add(FAVORITE_CATEGORY);
        add(UNREAD_CATEGORY);
    }

    /**
     * Starts the list over with the fixed rows, counting over the given binders; the caller then
     * appends the categories with addAll.
     */
    public void setItems(List<UserBinder> items) {
        binders.clear();
        if (items != null) {
            binders.addAll(items);
        }
        // With change notification off, the clear and the three adds below are reported once by
        // the final notifyDataSetChanged.
        setNotifyOnChange(false);
        clear();
        addFixedRows();
        notifyDataSetChanged();
    }

    public void setSelectedCategory(UserCategory category) {
        selectedCategory = category != null ? category : ALL_CATEGORY;
    }

    /**
     * Must cover every TYPE_ value from 0 to 6; a type of 7 or more would be outside the range.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        UserCategory category = (UserCategory) getItem(position);
        if (category == ALL_CATEGORY) {
            return TYPE_ALL;
        } else if (category == FAVORITE_CATEGORY) {
            return TYPE_FAVORITES;
        } else if (category == UNREAD_CATEGORY) {
            return TYPE_UNREAD;
        } else if (category.isDefault()) {
            return TYPE_DEFAULT;
        } else if (category.isTeam()) {
            return TYPE_TEAM;
        } else if (category.isOrg()) {
            return TYPE_ORG;
        }
        return TYPE_CATEGORY;
    }

    private int countBinders(UserCategory category) {
        int count = 0;
        for (UserBinder binder : binders) {
            // Null binders are skipped, so they count in no row, not even All.
            if (binder == null) {
                continue;
            }
            if (category == ALL_CATEGORY) {
                count++;
            } else if (category == FAVORITE_CATEGORY) {
                if (binder.isFavorite()) count++;
            } else if (category == UNREAD_CATEGORY) {
                if (binder.getUnreadFeedCount() > 0) count++;
            } else if (binder.getCategory() != null && binder.getCategory().equals(category)) {
                count++;
            }
        }
        return count;
    }

    private String getTitle(Context context, int position) {
        UserCategory category = (UserCategory) getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_ALL:
                return context.getString(R.string.All);
            case TYPE_FAVORITES:
                return context.getString(R.string.Favorites);
            case TYPE_UNREAD:
                return context.getString(R.string.Unread);
            case TYPE_DEFAULT:
                return context.getString(R.string.Default_Category);
            // Team, org and plain categories show their own name; only the four fixed kinds use
            // string resources.
            default:
                return category.getName();
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder();
        // viewType is not used: every row type inflates the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, parent, false);
        vh.icon = (ImageView) view.findViewById(R.id.filter_icon);
        vh.name = (TextView) view.findViewById(R.id.filter_name);
        vh.count = (TextView) view.findViewById(R.id.filter_count);
        view.setTag(vh);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        // This reads selectedCategory when the row is bound, and setSelectedCategory does not
        // notify, so a row shows a new selection only once it is rebound.
        boolean selected = getItem(position) == selectedCategory;
        int color = selected ? OrgBranding.getInstance().getBrandingColor()
                : ContextCompat.getColor(context, R.color.mxDarkgray);
        vh.name.setText(getTitle(context, position));
        vh.name.setTextColor(color);
        if (vh.count != null) {
            // Counts are recomputed on each bind, one pass over all binders per row.
            vh.count.setText(String.valueOf(countBinders((UserCategory) getItem(position))));
        }
        if (vh.icon != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or
            // not a row is selected.
            vh.icon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            vh.icon.setColorFilter(selected ? OrgBranding.getInstance().getBrandingColorFilter() : null);
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }
}
