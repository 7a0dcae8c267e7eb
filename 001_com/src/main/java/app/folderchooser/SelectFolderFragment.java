/*
 * Presents a folder picker inside a binder so the user can browse folders, create one and confirm
 * a copy, move or save target. onCreate builds a FolderPickerPresenter from the binder id in the
 * arguments and creates the list adapter. onViewCreated sets up the buttons, attaches the adapter
 * and hands the view to the presenter. Opening a folder goes through loadFiles, which records
 * currentFolder and asks the presenter to open it. setListItems and notifyFolderItemsAdded then
 * rebuild or extend the adapter's list. The back button climbs through currentFolder's parents
 * before it leaves the screen, and the action button reports the choice to the presenter and
 * closes the UI.
 */
package app.folderchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.folder.SelectFolderPresenter;
import com.belrazo.binder.ui.chooser.folder.SelectFolderView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

import org.parceler.Parcels;

public class SelectFolderFragment
        extends MvpFragment<SelectFolderPresenter>
        implements SelectFolderView,
        SimpleBarConfigurationFactory,
        View.OnClickListener,
        FilesAdapter.OnFileItemClickListener,
        DividerItemDecoration.OnDividerListener{
    public static final String TAG = "j.b";

    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private Button createFolderButton;
    private Button actionButton;
    /**
     * A null value stands for the top level, where a back press leaves the chooser instead of
     * moving up.
     */
    private BinderFolder currentFolder = null;

    private TextView emptyView;
    private Handler handler = new Handler();

    /**
     * Read from the arguments in onCreate. When set, the action bar's left switcher is hidden at
     * the top level and shown inside a folder, and a back press at the top level destroys the
     * adaptive UI instead of popping the fragment.
     */
    private boolean jumpToSelectFolder = false;

    /**
     * The fragment builds the dialog's content view through getView and handles its buttons. The
     * tag given here is what getView and onClickPositive match on.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this.getActivity());
        dialogBuilder.setTitle(R.string.Folder_Name);
        dialogBuilder.setView(this);
        dialogBuilder.setPositiveButton(R.string.Done, this);
        dialogBuilder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(dialogBuilder.create(), "create_folder_dlg");
    }

    private String getActionType() {
        // Returns null when the fragment has no arguments, so onViewCreated then hides the action
        // button.
        if (super.getArguments() == null) {
            return null;
        } else {
            return super.getArguments().getString("action_type");
        }
    }

    private void openFolderFile(DecoratedFile file) {
        if (file != null) {
            // A folder row's source is taken to be a BinderFolder, and it is opened through
            // loadFiles so that currentFolder and the action bar stay in step.
            BinderFolder folder = (BinderFolder) file.getSource();
            loadFiles(folder);
        }
    }

    private UserBinder getUserBinder() {
        // Unwraps the parcelled binder from the arguments again on every call and returns null if
        // none was stored.
        UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return userBinderVO != null ? userBinderVO.toUserBinder() : null;
    }

    private void updateActionBarNavigation(boolean showBack) {
        Activity activity = this.getActivity();
        // Does nothing unless the host is an MXStackActivity, because only that host exposes the
        // action bar view used here.
        if (activity instanceof MXStackActivity) {
            if (!showBack) {
                ((MXStackActivity) activity).getActionBarView().hideLeftSwitcher();
            } else {
                ((MXStackActivity) activity).getActionBarView().showLeftSwitcher();
            }
        }
    }

    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is only created when the arguments carry a binder. Later calls into
        // mPresenter therefore check it for null first.
        if (super.getArguments() != null) {
            jumpToSelectFolder = super.getArguments().getBoolean("arg_jump_to_select_folder_fragment", false);
            UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO != null) {
                UserBinder userBinder = userBinderVO.toUserBinder();
                BinderObject object = new BinderObject();
                object.setObjectId(userBinder.getBinderId());
                super.mPresenter = new FolderPickerPresenter();
                // The presenter receives a bare BinderObject that has only the binder id set.
                this.mPresenter.initialize(object);
            }
        }
        // The adapter is created before any view exists, so onViewCreated can attach it. The
        // fragment acts as its click listener, and folder taps come back here.
        this.adapter = new FileListAdapter(this);
        this.adapter.registerAdapterDataObserver(this.adapterObserver);
    }

    @Override
    public void onDestroy() {
        if (this.adapter != null) {
            // Removes the observer registered in onCreate, so the adapter no longer holds a
            // reference to it.
            this.adapter.unregisterAdapterDataObserver(this.adapterObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFileCellClick(View v, int position, long itemId) {
        if (this.adapter == null) {
            return;
        }
        DecoratedFile file = this.adapter.getFile(position);
        if (file == null) {
            return;
        }
        // Only folder rows react to a tap. Header and file rows are ignored.
        if (file.isFolder()) {
            openFolderFile(file);
        }
    }

    @Override
    public void onFileCellSelected(View v, int position, long itemId, boolean checked) {

    }

    @Override
    public void onFileInfoClick(View v, int position, long itemId) {

    }

    @Override
    public void onViewModeClick(View v, int position, long itemId) {

    }

    @Override
    public void onFileUploadCanceled(View v, int position, long itemId) {

    }

    @Override
    public void signFile(int position) {

    }

    @Override
    public void declineSignFile(int position) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // Inside a folder, back moves to its parent. If getParent() yields null, currentFolder
            // becomes null and the next back press leaves the chooser.
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            } else {
                if (!this.jumpToSelectFolder) {
                    UIDevice.popFragment(this.getActivity());
                } else {
                    UIDevice.destroyAdaptiveUI(this.getActivity());
                }
            }
        } else if (id == R.id.btn_action) {
            if (mPresenter != null) {
                // The presenter receives the binder and the raw arguments, which include the
                // action type. The UI is then closed even when there is no presenter.
                mPresenter.onFolderSelected(getUserBinder(), super.getArguments());
            }
            UIDevice.destroyAdaptiveUI(this.getActivity());
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            // Cancel closes the UI with result code 0 and no data intent.
            UIDevice.destroyAdaptiveUIForResult(this.getActivity(), 0, (Intent) null);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isFragmentRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The right side shows Cancel, whose clicks arrive in onClick as btn_right_text.
                // The back button is shown with its label, and the left switcher starts hidden in
                // jump mode.
                actionBarView.setTitle(R.string.Select_Folder);
                actionBarView.showBackButton(R.string.Back);
                if (jumpToSelectFolder)
                    actionBarView.hideLeftSwitcher();
                actionBarView.showRightTextBold(R.string.Cancel);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.emptyView = (TextView) view.findViewById(android.R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        this.createFolderButton = (Button)view.findViewById(R.id.btn_create_new_folder);
        this.createFolderButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        this.createFolderButton.setOnClickListener(this);
        this.actionButton = (Button)view.findViewById(R.id.btn_action);
        this.actionButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        this.actionButton.setOnClickListener(this);

        String action = getActionType();
        // The action type in the arguments picks the confirm label: the copy variants give Copy
        // here, the two move variants give Move here, and save or snap gives Save here. The action
        // string is also stored as the button tag.
        if ("action_copy".equals(action) || "action_copy_pages".equals(action) || "action_copy_feed_resource".equals(action)) {
            actionButton.setTag(action);
            actionButton.setText(R.string.Copy_here);
        }
        else if ("action_move_files".equals(action)) {
            actionButton.setTag("action_move_files");
            actionButton.setText(R.string.Move_here);
        }
        else if ("action_move_pages".equals(action)) {
            actionButton.setTag("action_move_pages");
            actionButton.setText(R.string.Move_here);
        }
        else if ("action_save".equals(action) || "action_snap_screen".equals(action) || "action_snap_page".equals(action)) {
            actionButton.setTag(action);
            actionButton.setText(R.string.Save_here);
        } else {
            // Any other or missing action type hides the confirm button, leaving only browsing and
            // folder creation.
            actionButton.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this.getActivity(), null);
        ((DividerItemDecoration) itemDecoration).setOnDividerListener(this);
        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setLayoutManager(layoutManager);
        // Rows are shown with selection turned off, because picking happens through folder taps
        // and the action button.
        this.adapter.setSelectable(false);
        this.recyclerView.setAdapter(adapter);
        // The presenter gets the view only after the adapter is attached, so the list updates it
        // triggers reach a RecyclerView that is ready to draw them.
        if (this.mPresenter != null) {
            this.mPresenter.onViewCreate(this);
        }
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
        // Reports false for every position, so the decoration is told that no row wants a divider.
        return false;
    }

    @Override
    public void navigateTo(BinderFolder folder) {

    }


    @Override
    public void setListItems(List folders, List files) {
        if (this.adapter != null) {
            // Rebuilds the whole list: it clears it, adds folders and then files (each group gets
            // its header on the first entry), and a single sortFiles call orders everything and
            // refreshes the view.
            this.adapter.clearFiles();
            if (folders != null) {
                for (Object folder : folders) {
                    this.adapter.addFolder((BinderFolder) folder);
                }
            }
            if (files != null) {
                for (Object file : files) {
                    this.adapter.addFile((BinderFile) file);
                }
            }
            this.adapter.sortFiles();
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {

    }

    @Override
    public void loadFiles(BinderFolder folder) {
        if (this.mPresenter != null) {
            // currentFolder only changes when a presenter exists, which keeps back navigation tied
            // to the folders the presenter actually opened.
            this.currentFolder = folder;
            this.mPresenter.openFolder(folder);
        }
        // In jump mode the left switcher is shown inside a folder and hidden at the top level.
        if (jumpToSelectFolder) {
            if (folder != null)
                updateActionBarNavigation(true);
            else
                updateActionBarNavigation(false);
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Supplies the text field view for the create-folder dialog only. Any other dialog gets
        // null.
        if ("create_folder_dlg".equals(dialog.getTag())) {
            LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return dialogView;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        EditText editText;
        String name;
        if ("create_folder_dlg".equals(dialog.getTag())) {
            editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            name = editText.getText().toString();
            // Blank names are dropped without calling the presenter, and the keyboard is hidden in
            // both cases.
            if (!TextUtils.isEmpty(name)) {
                if (this.mPresenter != null) {
                    this.mPresenter.createFolder(name);
                }
            }
            UIDevice.hideSoftKeyboard(this.getActivity(), editText);
        }
    }

    @Override
    public void notifyFolderItemsAdded(List addedFolders) {
        // Each non-null folder is added and the list is sorted again right away. Adding the first
        // folder also brings in the folder header.
        if (addedFolders != null && this.adapter != null) {
            for (Object folder : addedFolders) {
                BinderFolder checked = (BinderFolder) folder;
                if (checked != null) {
                    this.adapter.addFolder(checked);
                    this.adapter.sortFiles();
                }
            }
        }
    }
}
