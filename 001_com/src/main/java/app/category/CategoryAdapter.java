/*
 * Shows each UserCategory as one row that holds only its name. newView inflates the row layout,
 * keeps the name TextView in a ViewHolder and stores that holder as the view's tag. bindView looks
 * up the item at the index, reads the holder back from the tag and fills it in. bindView therefore
 * works only on views that newView created.
 */
package app.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;

public class CategoryAdapter extends EnhancedArrayAdapter {

    public CategoryAdapter(Context context) {
        super(context);
    }

    public class ViewHolder {

        public TextView nameView;

        /**
         * A null category returns early, so a reused row keeps the name it showed before.
         */
        public void bind(Context context, UserCategory category, int position) {
            if (category == null) {
                return;
            }
            nameView.setText(category.getName());
        }
    }

    @Override
    protected View newView(Context context, int index, ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.row_category_mgr, null);
        viewHolder.nameView = (TextView) view.findViewById(R.id.tv_binder_name);
        // The holder lives in the tag so that bindView can reach the TextView without another
        // findViewById.
        view.setTag(viewHolder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int index) {
        UserCategory category = (UserCategory) getItem(index);
        // This cast only holds for views built by newView, since only they carry a ViewHolder tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.bind(context, category, index);
    }
}
