package app.chooser;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

/**
 * The binder list of the binder chooser. Rows are made and bound by the chooser; this adapter
 * holds the binders, filters them by the search text (title contains it, ignoring case), and
 * knows the binder the action started from and whether the list is being flung.
 */
public abstract class BinderAdapter extends FilterableArrayAdapter {

    private String sourceBoardId;
    private boolean scrolling;

    public BinderAdapter(Context context) {
        super(context);
    }

    public void setSourceBoardId(String sourceBoardId) {
        this.sourceBoardId = sourceBoardId;
    }

    public String getSourceBoardId() {
        return sourceBoardId;
    }

    /**
     * Set while the list scrolls, so rows can skip loading covers until it settles.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Applies the current search text again, after the binders were replaced.
     */
    public void refresh() {
        filter();
    }

    @Override
    protected boolean isMatched(Object object) {
        if (!(object instanceof UserBinder)) {
            return false;
        }
        CharSequence filterString = getFilterString();
        if (TextUtils.isEmpty(filterString)) {
            return true;
        }
        String title = BinderUtil.getDisplayTitle((UserBinder) object);
        return title != null && title.toLowerCase().contains(filterString.toString().toLowerCase());
    }

    /**
     * Views of one binder row.
     */
    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView title;
        public ImageView accessory;
    }
}
