/*
 * Shows a binder's folders and files so the user can pick files, and hands the picks to a
 * SelectFilesPresenter. onCreate reads the arguments, builds the binder object and creates the
 * presenter. onViewCreated then builds the list and adapter before calling the presenter's
 * onViewCreate. setListItems refills the adapter, skipping files whose first page type is not
 * whitelisted. Folder taps and back presses move currentFolder and ask the presenter to open the
 * new folder. The action bar set up in getBarConfiguration supplies the Cancel or Back button and
 * a counting badge; confirming passes the selected files and the fragment arguments to the
 * presenter.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements SimpleBarConfigurationFactory, View.OnClickListener, FilesAdapter.OnFileItemClickListener, DividerItemDecoration.OnDividerListener, MXActivity.IBackPressedListener, SelectFilesView {
    /**
     * Argument key for the list of allowed page types; onCreate reads the same key as a literal
     * string.
     */
    public static final String ARG_PAGE_TYPE_WHITE_LIST = "page_type_white_list";
    private RecyclerView recyclerView;
    private FileChooserAdapter adapter;
    protected BinderObject mBinderObject;
    /**
     * Copied from isRoot when the bar is configured; updateLeftBtn changes the left button only
     * while this is true.
     */
    private boolean selectMode;
    private ActionBarView actionBarView;
    private View rightCustomView;
    private TextView addButton;
    private TextView badgeTextView;
    /**
     * Null means the binder root. Back handling moves to the parent until this becomes null, and
     * then leaves the screen.
     */
    private BinderFolder currentFolder = null;
    private RequestBuilder thumbnailRequest;
    /**
     * Null means every non-null file is listed; otherwise only files whose first page type appears
     * here are listed.
     */
    private ArrayList pageTypeWhiteList;

    /**
     * Does nothing before the adapter exists; otherwise sends the selection and the original
     * arguments to the presenter, then closes the adaptive UI.
     */
    private void confirmSelection() {
        if (this.adapter != null) {
            this.mPresenter.onFilesSelected(this.getSelectedFiles(), this.getArguments());
            UIDevice.destroyAdaptiveUI(this.getActivity());
        }

    }

    /**
     * Ignored when no binder id was given. A null folder means the root, and the left button is
     * switched between Cancel and Back before the presenter opens the folder.
     */
    private void loadFiles(BinderFolder folder) {
        if (this.mBinderObject != null) {
            this.currentFolder = folder;
            boolean isRoot;
            if (folder == null) {
                isRoot = true;
            } else {
                isRoot = false;
            }

            this.updateLeftBtn(isRoot);
            this.mPresenter.openFolder(folder);
        }
    }

    private String getRequestFrom() {
        return super.getArguments() == null ? null : super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Expects fragment arguments to be set; a missing key reads as false.
     */
    private boolean isSingleSelect() {
        return this.getArguments().getBoolean("single_select", false);
    }

    private boolean isUploadingSelect() {
        return this.getArguments().getBoolean("uploading_select", false);
    }

    private boolean isFileSelectable(BinderFile file) {
        // A null file is always rejected; with no whitelist, the page type is not checked.
        return file != null && (this.pageTypeWhiteList == null || this.isPageTypeAllowed(file.getFirstPage()));
    }

    /**
     * Returns true on the first whitelist entry equal to the page type, and false when the page is
     * null or no entry matches. Example: whitelist [1, 3] and page type 3 gives true.
     */
    private boolean isPageTypeAllowed(BinderPage page) {
        if (page == null) {
            return false;
        } else {
            Iterator iterator = this.pageTypeWhiteList.iterator();

            Integer type;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                type = (Integer) iterator.next();
            } while (type != page.getType());

            return true;
        }
    }

    /**
     * Wires the inflated add button to this fragment's onClick and keeps the badge view for
     * updateRightBtn; a null view leaves both fields unset.
     */
    private void initRightViews(View view) {
        if (view != null) {
            this.addButton = (TextView) view.findViewById(R.id.action_add_btn);
            if (this.addButton != null) {
                addButton.setOnClickListener(this);
            }

            this.badgeTextView = (TextView) view.findViewById(R.id.action_badge_textview);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without binder_id, mBinderObject stays null, so the presenter is initialized with null
        // and loadFiles does nothing.
        String binderId = this.getArguments().getString("binder_id", null);
        this.pageTypeWhiteList = this.getArguments().getIntegerArrayList("page_type_white_list");
        if (binderId != null) {
            this.mBinderObject = new BinderObject();
            this.mBinderObject.setObjectId(binderId);
        }

        this.initPresenter();
    }

    /**
     * Called from onCreate after the binder object is built, so the presenter sees the binder id.
     */
    protected void initPresenter() {
        this.mPresenter = new SelectFilesPresenterImpl();
        this.mPresenter.initialize(this.mBinderObject);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getRequestFrom();
    }

    /**
     * Only folder rows navigate; selecting files goes through onFileCellSelected.
     */
    public void onFileCellClick(View view, int position, long id) {
        if (this.adapter != null) {
            DecoratedFile file = this.adapter.getItem(position);
            if (file != null && file.isFolder()) {
                this.loadFiles((BinderFolder) file.getSource());
            }

        }
    }

    /**
     * The right button shows when updateSelection returns a non-empty collection, and the badge
     * count comes from the adapter's selected files; with no adapter, the button is hidden.
     */
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
        boolean hasSelection = false;
        int selectedCount = 0;
        if (this.adapter != null) {
            hasSelection = !this.adapter.updateSelection(position, selected).isEmpty();
            selectedCount = this.adapter.getSelectedFiles().size();
        }

        this.updateRightBtn(hasSelection, selectedCount);
    }

    /**
     * A no-op until the bar is configured and the badge view exists. Example: enabled with count 3
     * shows the right flipper and the badge reading 3; disabled hides the flipper and leaves the
     * badge as it was.
     */
    protected void updateRightBtn(boolean enabled, int count) {
        if (this.actionBarView != null && this.badgeTextView != null) {
            if (enabled) {
                this.actionBarView.setRightFlipperVisible(true);
                // A zero count hides the badge but keeps its space.
                this.badgeTextView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                this.badgeTextView.setText(String.valueOf(count));
            } else {
                this.actionBarView.setRightFlipperVisible(false);
            }
        }

    }

    protected void updateRightBtn(boolean enabled) {
        this.updateRightBtn(enabled, 0);
    }

    public void onFileInfoClick(View view, int position, long id) {
    }

    public void onFileUploadCanceled(View view, int position, long id) {
    }

    public void onViewModeClick(View view, int position, long id) {
    }

    public void declineSignFile(int position) {
    }

    public void signFile(int position) {
    }

    /**
     * The left text button's tag decides: "back" goes up one folder, or pops the fragment at the
     * root, and "cancel" closes the adaptive UI with result code 0 and no data. The right text
     * button and the add button both confirm.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btn_left_text) {
            if (id == R.id.btn_right_text || id == R.id.action_add_btn) {
                this.confirmSelection();
            }
        } else {
            String tag = (String) view.getTag();
            if ("back".equals(tag)) {
                if (this.currentFolder != null) {
                    this.loadFiles(this.currentFolder.getParent());
                } else {
                    UIDevice.popFragment(this.getActivity());
                }
            } else if ("cancel".equals(tag)) {
                UIDevice.destroyAdaptiveUIForResult(this.getActivity(), 0, (Bundle) null);
            }
        }

    }

    /**
     * Returns an empty list when the adapter has not been created yet.
     */
    protected List<DecoratedFile> getSelectedFiles() {
        List selectedFiles = new ArrayList();
        if (this.adapter != null) {
            selectedFiles = this.adapter.getSelectedFiles();
        }

        return selectedFiles;
    }

    /**
     * The returned configuration stores the bar and the root flag that updateLeftBtn relies on. It
     * inflates the badge layout only on the first call and reuses it afterwards. Later calls hide
     * the right flipper instead, so nothing shows until a selection is made.
     */
    public SimpleBarConfiguration getBarConfiguration(final boolean isRoot) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionBar) {
                SelectFilesFragment.this.selectMode = isRoot;
                SelectFilesFragment.this.actionBarView = actionBar;
                actionBar.setTitle(R.string.Select_Files);
                if (isRoot) {
                    actionBar.showLeftTextWithTag(R.string.Cancel, "cancel");
                } else {
                    actionBar.showBackButton("back", R.string.Back);
                }

                if (SelectFilesFragment.this.rightCustomView == null) {
                    SelectFilesFragment.this.rightCustomView = LayoutInflater.from(SelectFilesFragment.this.getActivity()).inflate(R.layout.action_bar_select_file_with_badge, (ViewGroup) null);
                    SelectFilesFragment.this.initRightViews(SelectFilesFragment.this.rightCustomView);
                    actionBar.setRightCustomizeLayout(SelectFilesFragment.this.rightCustomView);
                } else {
                    actionBar.setRightFlipperVisible(false);
                }

                actionBar.refreshButtons();
            }
        };
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is also kept in the base class field mRootView.
        this.mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return this.mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Thumbnails skip the disk cache, fit centered, show the unknown-file icon while loading
        // and fade in.
        this.thumbnailRequest = Glide.with(ApplicationDelegate.getContext()).asDrawable().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside().placeholder(R.drawable.file_unknownfile)).transition(DrawableTransitionOptions.withCrossFade());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        DividerItemDecoration decoration = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        decoration.setOnDividerListener(this);
        this.recyclerView.addItemDecoration(decoration);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new FileChooserAdapter(this, this.thumbnailRequest);
        this.adapter.setSelectionMode(true);
        // Check-box visibility follows single_select, and selection enabling follows
        // uploading_select, both read from the arguments.
        this.adapter.setCheckVisible(this.isSingleSelect());
        this.adapter.setSelectEnabled(this.isUploadingSelect());
        this.recyclerView.setAdapter(this.adapter);
        // Gone rather than invisible, so the bottom bar takes no space.
        view.findViewById(R.id.bottom_container).setVisibility(View.GONE);
        // The presenter is told last because setListItems ignores calls while the adapter is null.
        this.mPresenter.onViewCreate(this);
    }

    /**
     * Dividers are drawn only under plain file rows; headers, folders and missing items get none.
     */
    public boolean isDividerEnabled(RecyclerView view, int position, long id) {
        if (this.adapter == null) {
            return false;
        } else {
            DecoratedFile file = this.adapter.getItem(position);
            if (file == null) {
                return false;
            } else if (!file.isFolderHeader() && !file.isFileHeader() && !file.isFolder()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true, consuming the back press, while inside a folder and moves to its parent; at
     * the root it returns false so the press goes elsewhere.
     */
    public boolean onBack() {
        boolean handled = false;
        if (this.currentFolder != null) {
            handled = true;
            this.loadFiles(this.currentFolder.getParent());
        }

        return handled;
    }

    /**
     * Does nothing until getBarConfiguration has stored the bar with a true root flag.
     */
    protected void updateLeftBtn(boolean isRoot) {
        if (this.selectMode) {
            if (this.actionBarView != null) {
                if (!isRoot) {
                    this.actionBarView.showBackButton("back", R.string.Back);
                } else {
                    this.actionBarView.showLeftTextWithTag(R.string.Cancel, "cancel");
                }
            }

        }
    }

    /**
     * Rebuilds the list from scratch: clears the adapter, reapplies the selection settings, adds
     * every folder, and adds only files that pass isFileSelectable. It then sorts the rows and
     * hides the right button, since the earlier selection is gone. A null list is skipped, and the
     * call is ignored when there is no adapter.
     */
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (this.adapter != null) {
            this.adapter.clearAll();
            this.adapter.setSelectionMode(true);
            this.adapter.setCheckVisible(this.isSingleSelect());
            Iterator iterator;
            if (folders != null) {
                iterator = folders.iterator();

                while (iterator.hasNext()) {
                    BinderFolder folder = (BinderFolder) iterator.next();
                    this.adapter.addFolder(folder);
                }
            }

            if (files != null) {
                iterator = files.iterator();

                while (iterator.hasNext()) {
                    BinderFile file = (BinderFile) iterator.next();
                    if (this.isFileSelectable(file)) {
                        this.adapter.addFile(file);
                    }
                }
            }

            this.adapter.sortItems();
            this.updateRightBtn(false, 0);
        }

    }

    /**
     * Closes the adaptive UI with no result, unlike the cancel button, which sends result code 0.
     */
    public void closeView() {
        UIDevice.destroyAdaptiveUI(this.getActivity());
    }
}
