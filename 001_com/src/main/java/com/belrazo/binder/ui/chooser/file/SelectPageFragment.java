/*
 * Shows a binder's folders and pages in a grid so that one page can be picked as the result.
 * onCreate reads the binder id from the arguments and creates the adapter and the presenter.
 * onViewCreated then attaches the grid and hands this fragment to the presenter, which loads the
 * binder and pushes listings back through setListItems. Tapping a folder opens it through the
 * presenter, and tapping a preview returns its thumbnail path and closes the adaptive UI. The left
 * bar button climbs one folder level and pops the fragment at the root; the right button closes
 * the adaptive UI.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.List;

public class SelectPageFragment extends MvpFragment<SelectPagePresenter> implements SelectPageView, SimpleBarConfigurationFactory,
        View.OnClickListener, SelectPageAdapter.OnPreviewClickListener, FilesAdapter.OnFileItemClickListener {
    private static final String TAG = "c";
    private RecyclerView recyclerView;
    private ActionBarView actionBar;
    /**
     * Carries only the object id from the arguments. It stays null when no id was passed, and then
     * loadFiles does nothing.
     */
    private BinderObject binder;

    private boolean barFlag;

    /**
     * Null means the binder's top level. The left bar button reads it to choose between going up a
     * level and popping the fragment.
     */
    private BinderFolder currentFolder = null;

    /**
     * Records the folder before asking the presenter to open it, so the back button reflects the
     * new level even before its contents arrive.
     */
    private void loadFiles(BinderFolder folder) {
        if (binder == null) {
            return;
        }

        currentFolder = folder;
        mPresenter.openFolder(folder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation; a missing binder_id leaves binder null.
        Bundle arg = getArguments();
        String binderId = arg.getString("binder_id", null);

        if (binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }

        // Created here, before the view exists, so onViewCreated can attach it and the span lookup
        // can query it.
        adapter = new SelectPageAdapter(this, this);

        mPresenter = new SelectPagePresenterImpl();
        // initialize must precede onViewCreate, because the presenter's onViewCreate uses the
        // interactor that initialize creates.
        mPresenter.initialize(binder);
    }

    @Override
    public void onPreviewClick(DecoratedFile file) {
        Log.d(TAG, "onPreviewClick()");
        // Finishes with RESULT_OK in every case. The data URI and the name extra are set only when
        // the file has a non-empty thumbnail path; otherwise an empty intent is returned.
        Intent i = new Intent();
        if (file != null) {
            String filePath = file.getThumbnailPath();
            if (!TextUtils.isEmpty(filePath)) {
                i.setData(Uri.parse(filePath));
                i.putExtra("binder_cover_image", file.getName());
            }
        }
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, i);
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        Log.d(TAG, "onFileCellClick() begin");

        if (adapter == null) {
            return;
        }
        DecoratedFile file = adapter.getItem(position);

        // Only folders navigate here; other cells are ignored, and page choice goes through
        // onPreviewClick.
        if (file != null && file.isFolder()) {
            loadFiles((BinderFolder) file.getSource());
        }
        Log.d(TAG, "onFileCellClick() end");
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {
    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean isSelected) {
    }

    @Override
    public void onViewModeClick(View view, int position, long id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.pages_thumb_grid_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows span the whole row and other items take one column; with 3 columns a
                // header gets span 3. When the adapter is null, every position spans the full row.
                return adapter != null && !adapter.isHeaderAt(position) ? 1 : layoutManager.getSpanCount();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isSimple) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbarView) {
                actionbarView.setTitle(R.string.Select_Page);
                barFlag = isSimple;
                actionBar = actionbarView;
                actionBar.showBackButton(R.string.Back);

                actionbarView.showRightTextRegular(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // At a top-level folder the parent may be null, and loadFiles(null) then lists the binder
        // root. Only at the root itself does the fragment pop.
        if (viewId == R.id.btn_left_text) {
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }

        } else if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private SelectPageAdapter adapter;

    @Override
    public void setListItems(List folders, List files) {
        if (adapter != null) {
            adapter.clearItems();
            if (folders != null) {
                for (Object obj : folders) {
                    adapter.addFolder((BinderFolder) obj);
                }
            }
            if (files != null) {
                for (Object obj : files) {
                    adapter.addFile((BinderFile) obj);
                }
            }
            adapter.sortItems();
        }
    }

    @Override
    public void declineSignFile(int position) {
        // no implement
    }

    @Override
    public void signFile(int position) {
        // no implement
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

}
