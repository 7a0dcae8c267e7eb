/*
 * Lists the user's editable categories in a drag-sort list and lets the user reorder them and
 * rename or delete them through a context menu and dialogs. The presenter is created in onCreate
 * and attached in onViewCreated after the adapter is in place, and it fills the list through
 * setListItems. It is detached in onDestroyView. A menu choice opens an AlertDialogFragment tagged
 * "rename_category" or "delete_category" that carries the category's ids. The positive button
 * rebuilds a category from those ids and passes it to the presenter. Drag-and-drop changes only
 * the order of the adapter's items.
 */
package app.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.shelf.CategoryMgrPresenter;
import com.belrazo.binder.ui.shelf.CategoryMgrView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

/**
 * Manage Categories view
 */
public class CategoryMgrFragment extends BaseListFragment implements CategoryMgrView, SimpleBarConfigurationFactory, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Created in onCreate; every call to it is null-checked.
     */
    private CategoryMgrPresenter presenter;
    /**
     * Null until onViewCreated, so setListItems, the menu code and the drop listener all depend on
     * that step having run.
     */
    private CategoryAdapter adapter = null;
    /**
     * Moves the item by removing it and then inserting it, so `to` counts positions after the
     * removal. For example, [A,B,C] with from 0 and to 2 becomes [B,C] and then [B,C,A]. A drop at
     * the same position does nothing.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                UserCategory item = (UserCategory) adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    /**
     * Default and organization categories never get the dialog. The fragment itself is passed as
     * the view source and the button listener, and its getView and onClickPositive branch on the
     * "rename_category" tag given to showDialog.
     */
    private void showRenameDialog(UserCategory category) {
        if (category == null || category.isDefault() || category.isOrg()) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Rename_Category);
        builder.setView(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // Only the two ids travel with the dialog. getCategoryArgument later rebuilds a category
        // from them.
        Bundle extras = new Bundle();
        extras.putString("objectId", category.getObjectId());
        extras.putString("itemId", category.getId());
        builder.setExtras(extras);
        showDialog(builder.create(), "rename_category");
    }

    private void showDeleteDialog(UserCategory category) {
        if (category == null || category.isDefault() || category.isOrg()) {
            return;
        }
        // The category's name is formatted into the confirmation message.
        String message = getString(R.string.Delete_category, category.getName());

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle extras = new Bundle();
        extras.putString("objectId", category.getObjectId());
        extras.putString("itemId", category.getId());
        builder.setExtras(extras);
        showDialog(builder.create(), "delete_category");
    }

    /**
     * Reads back the ids that the show*Dialog methods put into the extras and builds a new
     * UserCategory. Only objectId and id are set on it.
     */
    private UserCategory getCategoryArgument(AlertDialogFragment dialog) {
        Bundle extra = dialog.getArguments();
        String objectId = extra.getString("objectId");
        String id = extra.getString("itemId");
        UserCategory category = new UserCategory();
        category.setObjectId(objectId);
        category.setId(id);
        return category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view does, and onViewCreated then attaches it.
        presenter = new CategoryMgrPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_mgr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before presenter.onViewCreate runs, because that call loads
        // categories and setListItems ignores items while the adapter is null.
        adapter = new CategoryAdapter(getActivity());
        getDragListView().setAdapter(adapter);

        DragSortListView dslv = getDragListView();
        dslv.setDropListener(dropListener);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
        // The fragment builds the context menu, and onItemClick opens that same menu on a plain
        // tap.
        this.getDragListView().setOnCreateContextMenuListener(this);
        this.getDragListView().setOnItemClickListener(this);

    }

    public DragSortListView getDragListView() {
        // Assumes that the layout's list view is a DragSortListView.
        return (DragSortListView) super.getListView();
    }

    @Override
    public void onDestroyView() {
        // The view is detached before super tears it down, so that presenter callbacks arriving
        // later find no view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isActive) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Categories);
                // The "Close" label is the btn_right_text view that onClick handles.
                actionBar.showRightTextRegular(R.string.Close);
            }
        };
    }

    @Override
    public void setListItems(List items) {
        // Null items or a missing adapter leave the list untouched. Change notifications are
        // switched off during clear and addAll, so the list redraws once at notifyDataSetChanged.
        if (adapter != null && items != null) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapterView.showContextMenuForChild(view);
    }

    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void close() {
        dismiss();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Assumes the menu info is an AdapterContextMenuInfo that holds the row position.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        final UserCategory category = (adapter != null) ? (UserCategory) adapter.getItem(position) : null;
        if (category == null) {
            return;
        }
        // Team categories are excluded here as well, although the dialogs themselves check only
        // default and organization.
        if (category.isDefault() || category.isOrg() || category.isTeam()) {
            // No pop-up menu for default or organization or team  category
            return;
        }
        // Group 14 marks these items for onContextItemSelected, where item id 1 means rename and
        // id 0 means delete.
        menu.add(14, 1, 0, R.string.Rename);
        menu.add(14, 0, 0, R.string.Delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups go straight to super, and the result is always super's result.
        if (item.getGroupId() == 14) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int itemId = item.getItemId();
            switch (itemId) {
                case 0: { // Delete
                    if (adapter != null) {
                        showDeleteDialog((UserCategory) adapter.getItem(info.position));
                    }
                    break;
                }
                case 1: { // Rename
                    if (adapter != null) {
                        showRenameDialog((UserCategory) adapter.getItem(info.position));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("rename_category".equals(tag)) {
            View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText topicEdit = (EditText) dialogView.findViewById(R.id.editText);
            UserCategory category = getCategoryArgument(dialog);
            if (category != null) {
                topicEdit.setText(category.getName());
                topicEdit.selectAll();
            }
            return dialogView;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_category".equals(tag)) {
            UserCategory category = getCategoryArgument(dialog);
            EditText topicEdit = (EditText) dialog.getDialog().findViewById(R.id.editText);
            renameCategory(category, topicEdit.getText().toString());
        } else if ("delete_category".equals(tag)) {
            UserCategory category = getCategoryArgument(dialog);
            if (category != null && presenter != null) {
                presenter.deleteCategory(category);
            }
        }
    }

    protected void renameCategory(UserCategory category, String newName) {
        // An empty name or a null category is ignored. The text is not trimmed, so a name made
        // only of spaces still goes through.
        if (TextUtils.isEmpty(newName) || category == null) {
            return;
        }

        if (presenter != null) {
            presenter.renameCategory(category, newName);
        }
    }

    @Override
    public ListView getListView() {
        return getDragListView();
    }
}
