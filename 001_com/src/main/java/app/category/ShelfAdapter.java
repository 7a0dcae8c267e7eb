/*
 * Shows each ShelfCategory as one row: its title, a horizontal list of its binders and, for
 * category and default rows only, an arrow and an "add binders" link. newView inflates the row and
 * keeps a ShelfViewHolder in the view's tag. bindView reads that holder back, binds it to the item
 * and makes this adapter the click listener of the arrow and link. A click on either opens the
 * add-binders screen for the category stored in the clicked view's tag. Tapping a binder in the
 * inner list opens that binder, and sortItems orders the rows by type.
 */
package app.category;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.util.Log;

import app.binder.share.ShelfCategory;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Comparator;

import org.parceler.Parcels;

/**
 * The Shelf Adapter.
 * 
 */
public class ShelfAdapter extends EnhancedArrayAdapter implements View.OnClickListener {
    private static final String TAG = "k";

    /**
     * The constructor's context, kept for onClick and for binder item clicks; bindView and newView
     * use the context passed to them instead.
     */
    private Context context = null;
    // comparator for shelf item
    private Comparator comparator = new Comparator() {

        public int compareCategories(ShelfCategory category1, ShelfCategory category2) {
            int category1Time = category1.getType();
            int category2Time = category2.getType();

            if (category1Time < category2Time) {
                return 1;
            } else if (category1Time > category2Time) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCategories((ShelfCategory) lhs, (ShelfCategory) rhs);
        }
    };

    public ShelfAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * There is only type 0, which newView and bindView both check for; a new type needs a branch
     * in each and a larger getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Log.d(TAG, "bindView(), position = {}", position);

        ShelfCategory category = (ShelfCategory) this.getItem(position);
        int type = this.getItemViewType(position);
        // The holder was stored as the tag by newView, so a recycled row keeps its looked-up child
        // views and only gets rebound.
        ShelfViewHolder holder = (ShelfViewHolder) view.getTag();
        if (type == 0) {
            holder.bind(context, category, position);
        }

        // Set on every bind because rows are recycled; onClick acts only on what holder.bind put
        // in each view's tag.
        holder.arrowView.setOnClickListener(ShelfAdapter.this);
        holder.moreView.setOnClickListener(ShelfAdapter.this);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        Log.d(TAG, "newView(), position = {}", position);
        View view = null;
        ShelfViewHolder holder = new ShelfViewHolder();
        int type = this.getItemViewType(position);

        if (type == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.row_shelf_item, null);

            holder.titleView = (TextView) view.findViewById(R.id.tv_shelf_item_title);
            holder.bindersList = (HListView) view.findViewById(R.id.lv_shelf_item_binders_list);
            holder.moreView = (TextView) view.findViewById(R.id.tv_shelf_item_more);
            holder.arrowView = (ImageView) view.findViewById(R.id.iv_shelf_item_arrow);
        }

        ImageRecycler.addAdapterView(this, view);
        // bindView reads this tag back, so it must be set before the view is returned.
        view.setTag(holder);
        return view;
    }

    /**
     * The arrow and "add binders" of a category carry it as their tag: its binders are picked on
     * the add screen, which leaves out those already in it.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof UserCategory) {
            // The entity is copied into a UserCategoryVO so that Parcels.wrap can put it into the
            // Bundle under UserCategoryVO.KEY.
            UserCategoryVO categoryVO = new UserCategoryVO();
            categoryVO.copyFrom((UserCategory) v.getTag());
            Bundle args = new Bundle();
            args.putParcelable(UserCategoryVO.KEY, Parcels.wrap(categoryVO));
            // The screen is opened on the stack activity, by the add-binders fragment's class name
            // and the tag string given here.
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    CategoryAddBindersFragment.class.getName(), args, "category_add_binders_fragment");
        }
    }

    /**
     * Sort the categories.
     */
    public void sortItems() {
        // Sorts the items already in the adapter, in place; items added later are not placed by
        // type until this is called again.
        super.sort(comparator);
    }

    /**
     * view holder for every category item
     * 
     */
    private class ShelfViewHolder {

        /**
         * Looked up once in newView; bind only changes their contents and listeners.
         */
        public TextView titleView;
        public HListView bindersList;
        public TextView moreView;
        public ImageView arrowView;

        /**
         * Replaced on every bind. The click and context-menu listeners read this field when the
         * event happens, so they always use the adapter from the latest bind.
         */
        private BinderAdapter adapter = null;

        public void bind(Context context, ShelfCategory category, int position) {

            titleView.setText(category.getTitle());
            moreView.setText(ApplicationDelegate.getString(R.string.add_binders));
            // A fresh inner adapter on each bind: the category type sets its view mode, and its
            // binders are sorted before the list shows them.
            adapter = new BinderAdapter(context);
            adapter.setViewMode(category.getType());
            adapter.addAll(category.getBinders());
            adapter.sortBinders();
            bindersList.setAdapter(adapter);
            bindersList.setFocusable(false);
            bindersList.setClickable(false);
            bindersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // The position comes from the HListView, whose adapter is this one, so it
                    // indexes straight into it.
                    UserBinder binder = (UserBinder) adapter.getItem(position);
                    Navigator.navigateToBinder(ShelfAdapter.this.context, binder);
                }
            });

            bindersList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Both fields are set in bind before this listener is attached.
                    if (bindersList == null || adapter == null)
                        return;
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int position = info.position;
                    UserBinder binder = (UserBinder) adapter.getItem(position);
                    if (binder != null){
                        // A conversation with exactly two members gets no menu item; any other
                        // binder gets the "set category" item.
                        if (binder.isConversation()){
                            if (binder.getMemberCount() == 2){
                               return;
                            }
                        }
                        menu.add(15, 0, 0, R.string.set_category);

                    }

                }
            });

            // Only these types show the arrow and "more" views. Both carry the UserCategory as
            // their tag for click handling.
            if (category.getType() == ShelfCategory.TYPE_CATEGORY || category.getType() == ShelfCategory.TYPE_DEFAULT) {
                arrowView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.VISIBLE);
                arrowView.setTag(category.getCategory());
                moreView.setTag(category.getCategory());
            } else {
                arrowView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }
        }
    }
}
