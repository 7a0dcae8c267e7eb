package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses a tree of folders and files and imports the picked files. Each folder opened is a
 * level with its own adapter (createAdapter); back goes up one level, and at the top either
 * signs out of the source or closes the browser. Tapping a file picks it when the subclass
 * supports it; the import button hands the picked files to onUpload.
 */
public abstract class FileBrowserFragment<T> extends MXFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, MXActivity.IBackPressedListener {

    protected FileBrowserAdapters.TopAdapter topAdapter;
    private final List<FileBrowserAdapters.TopAdapter> levels = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private Button importButton;
    private T openingFolder;
    private boolean signOutAtRoot;

    /** Lists the current folder again. */
    public abstract void reload();

    protected abstract void onUpload(List<T> items);

    protected abstract boolean isSupportedFileType(T item);

    protected abstract boolean isExceededSizeLimit(T item);

    /** Opens a folder: the subclass calls navigateTo and starts listing it. */
    protected abstract void listFolder(T item);

    protected abstract boolean isFile(T item);

    /** Shows the top of the source: the subclass calls navigateTo with its name. */
    protected abstract void listRootFolder();

    protected abstract FileBrowserAdapters.TopAdapter createAdapter(String label);

    protected abstract void onSignOut();

    protected abstract void checkLeftButton();

    protected abstract int getSignOutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_files);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        importButton = (Button) view.findViewById(R.id.btn_import);
        importButton.setOnClickListener(this);
        levels.clear();
        topAdapter = null;
        listRootFolder();
        updateImportButton();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Opens a new level named label, listing the folder being opened (the tag of its adapter).
     */
    protected void navigateTo(String label) {
        FileBrowserAdapters.TopAdapter adapter = createAdapter(label);
        adapter.setTag(openingFolder);
        openingFolder = null;
        levels.add(adapter);
        showLevel(adapter);
    }

    /**
     * The listing of the level on top has arrived.
     */
    protected void fillIntoTopEntry(List items) {
        if (topAdapter != null) {
            topAdapter.setItems(items);
        }
        updateImportButton();
    }

    private void showLevel(FileBrowserAdapters.TopAdapter adapter) {
        topAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        updateTitle();
        checkLeftButton();
        updateImportButton();
    }

    public boolean isAtRoot() {
        return levels.size() <= 1;
    }

    /**
     * Goes up one level; false at the top.
     */
    protected boolean navigateUp() {
        if (levels.size() <= 1) {
            return false;
        }
        FileBrowserAdapters.TopAdapter left = levels.remove(levels.size() - 1);
        left.clearSelection();
        showLevel(levels.get(levels.size() - 1));
        return true;
    }

    protected ActionBarView getActionBarView() {
        if (getActivity() instanceof MXStackActivity) {
            return ((MXStackActivity) getActivity()).getActionBarView();
        }
        return null;
    }

    private void updateTitle() {
        ActionBarView bar = getActionBarView();
        if (bar != null && topAdapter != null && topAdapter.getLabel() != null) {
            bar.setTitle(topAdapter.getLabel());
        }
    }

    /**
     * Below the top the left button goes back; at the top it signs out when withSignOut, else it
     * closes the browser.
     */
    protected void checkLeftButtonWithSignOut(boolean withSignOut) {
        signOutAtRoot = withSignOut;
        ActionBarView bar = getActionBarView();
        if (bar == null) {
            return;
        }
        if (!isAtRoot()) {
            bar.showBackButton(0);
        } else if (withSignOut) {
            bar.showLeftText(getSignOutRes());
        } else {
            bar.showLeftText(R.string.Cancel);
        }
    }

    private void updateImportButton() {
        if (importButton == null) {
            return;
        }
        int count = topAdapter == null ? 0 : topAdapter.getSelectedItems().size();
        importButton.setEnabled(count > 0);
        importButton.setText(count > 0 ? getString(R.string.Import_n, count) : getString(R.string.Import));
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                if (topAdapter != null && topAdapter.getLabel() != null) {
                    actionBarView.setTitle(topAdapter.getLabel());
                }
                actionBarView.hideRightFlipper();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (topAdapter == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        T item = (T) topAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (isFile(item)) {
            if (!isSupportedFileType(item)) {
                UIDevice.showShortToast(getContext(), R.string.File_type_not_supported);
            } else if (isExceededSizeLimit(item)) {
                UIDevice.showShortToast(getContext(), R.string.File_too_large);
            } else {
                topAdapter.toggleSelection(item);
                updateImportButton();
            }
        } else {
            openingFolder = item;
            listFolder(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_import) {
            if (topAdapter != null && !topAdapter.getSelectedItems().isEmpty()) {
                onUpload(new ArrayList<T>(topAdapter.getSelectedItems()));
            }
        } else if (id == R.id.btn_left_image || id == R.id.btn_left_text) {
            onBack();
        }
    }

    @Override
    public boolean onBack() {
        if (navigateUp()) {
            return true;
        }
        if (signOutAtRoot) {
            onSignOut();
        } else {
            UIDevice.destroyAdaptiveUI(getActivity(), this);
        }
        return true;
    }
}
