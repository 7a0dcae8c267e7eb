/*
 * Lets the user browse storage from the external storage directory downward and tick files, and
 * keeps all picker state in a PickerPresenter. A tap goes to the presenter's onItemClick, which
 * opens a folder or toggles a file. A move up from the presenter's back handling arrives through
 * the folder-changed runnable. Both paths end in refresh, which rewrites the path label, redraws
 * the list from the presenter's items and hands a copy of the selection to the callback.
 */
package picker;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;

import java.util.ArrayList;

/**
 * Browses the device's storage and picks files from it: a tap opens a folder or picks a file, back
 * goes up a folder (through the presenter). The callback hears of the picked files after each
 * change.
 */
public class PickerFragment extends MXFragment {

    /**
     * Receives the whole selection after each refresh, not just the change, as a fresh copy each
     * time.
     */
    public interface PickerCallback {
        void onItemsLoaded(ArrayList selectedItems);
    }

    protected PickerPresenter presenter;
    /** True while a folder is being read; back is left alone then. */
    protected boolean busy;
    private PickerCallback pickerCallback;
    private ItemsAdapter adapter;
    private TextView pathView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busy = true;
        // The presenter lists the root folder in its own constructor, so items exist before any
        // view does.
        presenter = new PickerPresenter(Environment.getExternalStorageDirectory());
        // Runs only after handleBack has moved up and reloaded; refresh's null checks cover a view
        // that is not built yet.
        presenter.setOnFolderChanged(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        busy = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pathView = (TextView) view.findViewById(R.id.tv_picker_path);
        ListView listView = (ListView) view.findViewById(R.id.list_picker);
        listView.setEmptyView(view.findViewById(R.id.tv_picker_empty));
        adapter = new ItemsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // onItemClick runs synchronously and does not fire the folder-changed runnable, so
                // busy covers just this call and refresh must follow it by hand.
                busy = true;
                presenter.onItemClick((PickerItem) adapter.getItem(position));
                busy = false;
                refresh();
            }
        });
        refresh();
    }

    public void setPickerCallback(PickerCallback callback) {
        // A newly set callback hears nothing until the next refresh, from a tap or back.
        this.pickerCallback = callback;
    }

    /**
     * Shows the presenter's folder again, e.g. after back went up one.
     */
    protected void refresh() {
        // Before onViewCreated both views are null, so only the callback is told.
        if (pathView != null && presenter.getCurrentFolder() != null) {
            pathView.setText(presenter.getCurrentFolder().getAbsolutePath());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (pickerCallback != null) {
            pickerCallback.onItemsLoaded(new ArrayList<>(presenter.getSelectedItems()));
        }
    }

    private class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the presenter's live list on every call, so notifyDataSetChanged is enough
            // after a load replaces its contents.
            return presenter.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker, parent, false);
            }
            PickerItem item = (PickerItem) getItem(position);
            ((TextView) row.findViewById(R.id.tv_picker_name)).setText(item.folder ? item.name + "/" : item.name);
            CheckBox check = (CheckBox) row.findViewById(R.id.cb_picker_selected);
            check.setVisibility(item.folder ? View.GONE : View.VISIBLE);
            check.setChecked(item.selected);
            return row;
        }
    }
}
