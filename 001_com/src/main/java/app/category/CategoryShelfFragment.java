/*
 * Shows the category shelf as a list of ShelfCategory items under an action bar. The presenter is
 * created in onCreate and attached at the end of initViews, which onCreateContent runs after the
 * layout is set. It is detached in onDestroyView and cleaned up in onDestroy. The right bar image
 * opens a popup that shows either the create screen or the manage screen. A context item in group
 * 15 with id 0 takes the binder from the row and lets the user pick a category for it.
 */
package app.category;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import app.binder.share.ShelfCategory;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.shelf.ShelfPresenter;
import com.belrazo.binder.ui.shelf.ShelfView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryShelfFragment extends BaseFragment implements View.OnClickListener, ShelfView {

    /**
     * Created in initViews and filled by setItems.
     */
    private ShelfAdapter adapter;

    private ShelfPresenter presenter;

    private ActionBarView actionBar;

    private ListView shelfList;

    /**
     * The "showBack" flag is read by shouldShowBack to choose between a back button and no left
     * control.
     */
    public static CategoryShelfFragment newInstance(boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", true);
        bundle.putBoolean("showBack", showBack);
        CategoryShelfFragment fragment = new CategoryShelfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Categories);
        boolean showBack = shouldShowBack();
        if (showBack) {
            actionBar.showBackButton(R.string.Back);
        } else {
            actionBar.hideLeftSwitcher();
        }
        actionBar.showRightImage(R.drawable.nav_more_button, UIDevice.dip2px(getContext(), 10f));
        // onClick branches on the id of the clicked view.
        actionBar.setOnClickListener(this);
        this.shelfList = ((ListView) super.findViewById(R.id.lv_shelf_list));
        this.adapter = new ShelfAdapter(this.getActivity());
        this.shelfList.setAdapter(this.adapter);

        View emptyView = super.findViewById(R.id.empty);
        // The list shows this view whenever the adapter holds no items.
        this.shelfList.setEmptyView(emptyView);

        this.shelfList.setOnCreateContextMenuListener(this);
        // Attached only after the adapter exists, so that setItems has somewhere to put the loaded
        // data.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * "Set category" on a binder: the presenter keeps the binder as its target, the user's
     * categories are listed, and the chosen one goes out on the bus, on which the presenter puts
     * the target binder into it.
     */
    private void onBinderSelected(final UserBinder binder) {
        if (binder == null || getActivity() == null || presenter == null) {
            return;
        }
        presenter.setTargetBinder(binder);
        // Each selection gets its own interactor, which is cleaned up on the first result or on an
        // error.
        final UserCategoriesInteractor interactor = new UserCategoriesInteractorImpl();
        interactor.subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            // If the subscription reports more than once, only the first result opens a dialog.
            private boolean shown;

            @Override
            public void onCompleted(final List<UserCategory> categories) {
                if (shown) {
                    return;
                }
                shown = true;
                interactor.cleanup();
                // No dialog appears if the fragment has left its activity or there are no
                // categories.
                if (getActivity() == null || categories == null || categories.isEmpty()) {
                    return;
                }
                // names runs parallel to categories, so the dialog's `which` index maps back
                // directly: tapping the third name posts categories.get(2).
                String[] names = new String[categories.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = categories.get(i).getName();
                }
                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.set_category)
                        .setItems(names, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                BusProvider.getInstance().post(new ActionEvent(categories.get(which), ActionEvent.ACTION_CATEGORY_SELECTED));
                            }
                        })
                        .show();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("CategoryShelfFragment", "subscribeCategories(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    private boolean shouldShowBack() {
        // Missing arguments mean no back button.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("showBack", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ShelfPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The layout must be set before initViews, which looks up its views inside it.
        super.setContentView(R.layout.fragment_tab_shelf);
        initViews();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right image opens the popup, and the left text finishes the whole activity.
        if (id == R.id.btn_right_image) {
            showPopupMenu(v);
        } else if (id == R.id.btn_left_text) {
            getActivity().finish();
        }
    }

    @Override
    public void setItems(List items) {
        // Null items give an empty list. A one-item list is dropped only when its category is
        // default and has no binders, so the empty view shows. For example, a single default
        // category with binders is kept, and any list of two or more items passes unchanged.
        List shelfCategories =  new ArrayList();
        if (items != null && items.size() == 1) {
           ShelfCategory shelfCategory = (ShelfCategory)items.get(0);
           if (shelfCategory.getCategory() == null || !shelfCategory.getCategory().isDefault()
                   || !shelfCategory.getBinders().isEmpty()) {
               shelfCategories.addAll(items);
           }
        } else if (items != null) {
            shelfCategories.addAll(items);
        }

        if (adapter != null) {
            // Notifications stay off while the items are replaced and sorted, and then one
            // notifyDataSetChanged redraws the list.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(shelfCategories);
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }

    }

    public void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 0 opens CreateCategoryFragment and item id 1 opens CategoryMgrFragment.
                // The listener always returns false.
                switch (item.getItemId()) {
                    case 0: {
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), CreateCategoryFragment.class.getName(), null, CreateCategoryFragment.FRAGMENT_TAG);
                        break;
                    }
                    case 1: {
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), CategoryMgrFragment.class.getName(), null, "category_mgr_fragment");
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
        popup.getMenu().add(0, 0, 0, R.string.add_category);
        popup.getMenu().add(0, 1, 0, R.string.manage_categories);
        popup.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 15 items are handled here, and super's result is returned either way.
        if (item.getGroupId() == 15) {
            this.handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean handleContextItem(MenuItem item) {
        int itemId = item.getItemId();
        // Every item id other than 0 returns true without doing anything.
        if (itemId != 0) {
            return true;
        } else {
            // The menu info comes from the it.sephiroth AdapterView, not Android's. The binder is
            // found through the row's BinderViewHolder, in its nameView's tag.
            it.sephiroth.android.library.widget.AdapterView.AdapterContextMenuInfo info =
                    (it.sephiroth.android.library.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            BinderAdapter.BinderViewHolder holder = (BinderAdapter.BinderViewHolder) info.targetView.getTag();
            Object object = holder.nameView.getTag();
            this.onBinderSelected((UserBinder) object);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is cleaned up and dropped here, after onDestroyView has already detached
        // the view.
        if (this.presenter != null) {
            this.presenter.cleanup();
            this.presenter = null;
        }
    }
}
