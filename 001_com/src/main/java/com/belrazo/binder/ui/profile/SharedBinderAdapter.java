/*
 * Rows for a filterable list of UserBinder entries, each showing a cover and a title from
 * BinderUtil.getDisplayTitle. newView inflates a row and stores its widgets in a ViewHolder set as
 * the tag, and bindView fills that row from the item at its position. The scrolling flag is shared
 * between setScrolling and bindView: while it is set, bindView updates only the title and leaves
 * the cover view untouched.
 */
package com.belrazo.binder.ui.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.Locale;

/**
 * The binders shared with a user (UserBinder), each with its cover and title. The filter string
 * keeps the binders whose title contains it, ignoring case. While the list scrolls, covers are
 * not loaded; the fragment refreshes the rows once scrolling stops.
 */
public class SharedBinderAdapter extends FilterableArrayAdapter {

    private boolean scrolling;

    public SharedBinderAdapter(Context context) {
        super(context);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    protected boolean isMatched(Object object) {
        // An object of any other type never matches, not even with an empty filter.
        if (!(object instanceof UserBinder)) {
            return false;
        }
        CharSequence filter = getFilterString();
        // A null or empty filter keeps every binder.
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        String title = BinderUtil.getDisplayTitle((UserBinder) object);
        // Both sides are lowercased in the default locale, so the filter "Tax" matches the title
        // "my taxes"; a null title never matches.
        return title != null && title.toLowerCase(Locale.getDefault())
                .contains(filter.toString().toLowerCase(Locale.getDefault()));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_shared_binder, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.cover = (BinderCoverContainer) view.findViewById(R.id.avatar_container);
        holder.title = (TextView) view.findViewById(R.id.tv_binder_name);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBinder binder = (UserBinder) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Binding is skipped when the item or the holder tag is missing, which leaves the row as
        // it was inflated.
        if (binder == null || holder == null) {
            return;
        }
        holder.title.setText(BinderUtil.getDisplayTitle(binder));
        if (!scrolling && holder.cover != null) {
            holder.cover.showCover(binder);
        }
    }

    private static class ViewHolder {
        BinderCoverContainer cover;
        TextView title;
    }
}
