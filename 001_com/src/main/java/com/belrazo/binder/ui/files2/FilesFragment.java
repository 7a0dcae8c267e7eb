/*
 * Shows a binder's files and folders in a RecyclerView that switches between list and grid
 * layouts, and turns user actions into calls on a FilesPresenter. The presenter answers through
 * the FilesView methods here, which fill, patch and re-sort the FileListAdapter. onCreate builds
 * the presenter and reads the chat controller and its config for the binder named in the
 * arguments. onViewCreated wires every view, creates the adapter and only then hands the view to
 * the presenter. Selection mode, the add-file panel and one AlertDialogFragment callback that
 * dispatches by dialog tag carry most of the state, while Icepick keeps sort, view mode and the
 * open folder across recreation.
 */
package com.belrazo.binder.ui.files2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.FilesDataProvider;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.files.FilesView;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import members.ParticipantListAdapter;

import app.binder.files.BinderFilesPresenter;
import app.chooser.SelectBinderFragment;
import app.folderchooser.SelectFolderFragment;
import app.share.ShareManager;
import app.signing.DeclineSignFragment;
import app.signing.SignStatusFragment;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as the presenter's FilesView and as listener for clicks, adapter cell events, popup menu
 * items, divider decisions and dialog dismissals. Most public methods here are entry points driven
 * by those collaborators rather than by each other.
 */
public class FilesFragment extends MXFragment
        implements FilesView, View.OnClickListener, AdapterView.OnItemClickListener, FilesAdapter.OnFileItemClickListener, PopupMenu.OnMenuItemClickListener, DividerItemDecoration.OnDividerListener, AlertDialogFragment.OnDismissListener {

    private static final String TAG = "files_fragment";
    private static final String ARG_ENTITY = "entity";

    /**
     * Values stored under "file_view_mode" in GlobalSettings and held in mLastViewMode;
     * toggleViewMode flips between exactly these two.
     */
    private static final int SWITCH_TO_LIST = 0;
    private static final int SWITCH_TO_GRID = 1;
    /**
     * Extras key holding the prefilled name for the rename dialog, read back in getView when the
     * "rename_file_dlg" view is built.
     */
    private static final String ARG_DEFAULT_TEXT = "defaultText";

    /**
     * KEY_SIGN_FILE carries the sign file into DeclineSignFragment; KEY_DECLINE_REASON is the
     * extra read back from that screen's result intent in onActivityResult.
     */
    private static final String KEY_SIGN_FILE = "KEY_SIGN_FILE";
    private static final String KEY_DECLINE_REASON = "KEY_DECLINE_REASON";
    /**
     * Dialog extras keys. onClickPositive tests ARG_ENTITY first, then KEY_FILES, then KEY_PAGES,
     * so a single-item action and a multi-item action can share one dialog tag.
     */
    private static final String KEY_FILES = "files";
    private static final String KEY_PAGES = "pages";
    /**
     * Identify the uploading file in the cancel-upload dialog's extras. The positive button
     * rebuilds a BinderFile from them, and notifyFilesItemsUpdated matches them to close the
     * dialog.
     */
    private static final String KEY_OBJECT_ID = "objectId";
    private static final String KEY_ITEM_ID = "itemId";

    /**
     * Parceler-wrapped BinderFolderVO of the open folder, or null at the binder root. navigateTo
     * keeps it current, and onViewCreated reopens that folder after recreation.
     */
    @State
    Parcelable mParcelable;
    /**
     * Either SWITCH_TO_LIST or SWITCH_TO_GRID. A fresh view reads it from GlobalSettings with grid
     * as the default; a recreated view gets it back through Icepick.
     */
    @State
    int mLastViewMode;

    /**
     * Sort key and direction passed to adapter.setSort. In showSortMenu, picking a new key resets
     * the direction to ASC, and picking the same key again flips it.
     */
    @State
    FileListAdapter.SortKey mSortType = FileListAdapter.SortKey.DATE;
    @State
    FileListAdapter.SortOrder mOrdering = FileListAdapter.SortOrder.ASC;
    private View backToParentButton;
    private TextView folderNameView;

    private ImageView viewModeIcon;
    private TextView sortTypeView;
    private View listHeaderLayout;
    private ImageView sortDropdownIcon;
    /**
     * Both managers are rebuilt on every mode switch; the grid one is read by its own span lookup
     * to get the full span count for header rows.
     */
    private LinearLayoutManager listLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private View addPageContainer;
    /**
     * Child fragment hosted in add_page_container. navigateTo keeps its target folder in step with
     * the folder being shown.
     */
    private FileImportFragment fileImportFragment;
    private Button addFileButton;

    // UI
    private View emptyView;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    /**
     * Registered on the adapter in onViewCreated and unregistered in onDestroy; each structural
     * change it sees recomputes the empty state.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private DividerItemDecoration dividerDecoration;
    private ProgressBar loadingProgressBar;
    private TextView emptyTitleView;
    private ViewFlipper viewFlipper;
    private TextView selectedNumView;

    private Button selectButton;
    private Button selectAllButton;
    private Button cancelButton;
    private ImageButton deleteButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    private ImageButton closePanelButton;

    /**
     * While true, isFolderEnabled and isFileEnabled return false, so pushed add, update and delete
     * notices leave the adapter alone. cancelButtonPressed reloads the folder when selection ends.
     */
    private boolean multiSelectMode;

    private ConversationModelDelegate delegate;
    private FilesPresenter presenter;
    /**
     * Kept across the storage permission request so onRequestPermissionsResult can resume; either
     * download callback clears it.
     */
    private BinderFile pendingDownloadFile = null;
    private BinderObject binderObject;
    /**
     * Remembered from declineSignFile until the request-125 result arrives, so the decline reason
     * is applied to this file.
     */
    private SignatureFile currentSignFile;
    /**
     * Actor name used in the file-deleted alert; set when a sign file is opened or sent to the
     * decline screen.
     */
    private String creatorName;
    /**
     * menuSignFile is set while the action menu is open for a sign file, so
     * onSignatureFilesDeleted can close actionDialog if that file goes away. The dialog's dismiss
     * listener clears both fields.
     */
    private SignatureFile menuSignFile;
    private AlertDialog actionDialog;
    /**
     * Mention candidates for the to-do dialog, filled by reloadBinderMembers and reloadBots and
     * filtered as the user types.
     */
    private ParticipantListAdapter mentionAdapter;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    /**
     * The open cancel-upload dialog, if any; notifyFilesItemsUpdated may dismiss it, and onDestroy
     * drops the reference.
     */
    private AlertDialogFragment dialogFragment;

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    /**
     * The delegate is used to request storage permission and to open the target binder after a
     * copy; every use checks it for null.
     */
    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is also stored in the base class's mRootView before being returned.
        return mRootView = inflater.inflate(R.layout.fragment_files, container, false);
    }

    /**
     * Builds binderObject from a non-empty "binder_id" string in the arguments, or else from a
     * wrapped UserBinderVO. The presenter, chat controller and chat config exist only when one of
     * these was found, which is why later code null-checks presenter and chatConfig.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the @State fields before super.onCreate, so sort and view mode hold their saved
        // values before any view code reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String extUserBinderId = getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(extUserBinderId)) {
                binderObject = new BinderObject();
                binderObject.setObjectId(extUserBinderId);
            } else {
                UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                if (binderVO != null) {
                    UserBinder userBinder = binderVO.toUserBinder();
                    binderObject = new BinderObject();
                    binderObject.setObjectId(userBinder.getBinderId());
                }
            }
            if (binderObject != null) {
                // The presenter gets the binder before any view exists; onViewCreated later
                // attaches this fragment through presenter.onViewCreate.
                this.presenter = new BinderFilesPresenter();
                presenter.initialize(binderObject);
                // The chat controller is looked up in ActionListenerManager under the binder id
                // and the key "ChatController". When it is absent, chatConfig stays null and every
                // feature gate below falls back to its default.
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderObject.getUserBinder().getBinderId(),
                        "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }
        // Starts empty; the members and bots lists pushed by the presenter fill it later.
        mentionAdapter = new ParticipantListAdapter(getActivity(), new ArrayList<>());
    }

    /**
     * Gives a divider only to plain file rows. Folder headers, file headers and folders get none,
     * and so does an unknown position or a missing adapter.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView parent, int childViewPosition, long viewId) {
        if (adapter == null) {
            return false;
        }
        DecoratedFile file = adapter.getFile(childViewPosition);
        if (file == null) {
            return false;
        }
        return !file.isFolderHeader() && !file.isFileHeader() && !file.isFolder();
    }

    /**
     * Every cell tap first closes the add panel. A placeholder cell opens the create-folder
     * dialog, a folder is entered through the presenter, and anything else is opened as a file.
     */
    @Override
    public void onFileCellClick(View view, int adapterPosition, long viewId) {
        if (adapter == null) {
            return;
        }

        DecoratedFile file = adapter.getFile(adapterPosition);
        if (file == null) {
            return;
        }

        hideAddPanel();

        if (file.isPlaceholder()) {
            showCreateFolderDialog();
        } else if (file.isFolder()) {
            openFolderItem(file);
        } else {
            // open the original file
            openFileItem(file);
        }
    }

    @Override
    public void onFileCellSelected(View view, int adapterPosition, long viewId, boolean selected) {
        updateSelectionViews();
    }

    /**
     * Only cells whose source is a BinderFile get the confirm dialog; other sources, or a position
     * the adapter can't resolve, do nothing.
     */
    @Override
    public void onFileUploadCanceled(View view, int adapterPosition, long viewId) {
        if (adapter == null) {
            return;
        }

        DecoratedFile file = adapter.getFile(adapterPosition);
        if (file == null) {
            return;
        }

        EntityBase source = file.getSource();
        if (source instanceof BinderFile) {
            showCancelUploadDialog((BinderFile) source);
        }
    }

    @Override
    public void onViewModeClick(View view, int adapterPosition, long viewId) {
        toggleViewMode();       // Change between list and grid mode
    }

    /**
     * Needs a network connection. The cell source is cast to SignatureFile without a check, so
     * only sign-file cells may call this. It copies the fragment arguments, adds the sign file and
     * the binder, and starts DeclineSignFragment for result code 125, which onActivityResult
     * handles.
     */
    @Override
    public void declineSignFile(int adapterPosition) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (adapter == null) {
            return;
        }

        DecoratedFile decoratedFile = adapter.getFile(adapterPosition);
        if (decoratedFile == null) {
            return;
        }

        currentSignFile = (SignatureFile) decoratedFile.getSource();
        creatorName = UserNameUtil.getActorFullName(currentSignFile.getCreator());
        // Starting from a copy of the fragment arguments carries the binder identifiers along to
        // the decline screen.
        Bundle args = new Bundle(getArguments());
        args.putParcelable(KEY_SIGN_FILE, currentSignFile);
        BinderObjectVO vo = new BinderObjectVO();
        vo.copyFrom(binderObject);
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUIForResult(getActivity(), FilesFragment.this, 125, Navigator.getActivity(Navigator.STACK_ACTIVITY), DeclineSignFragment.class.getName(), args);
    }

    /**
     * Same checks as declineSignFile, then opens the signing screen directly; no result comes back
     * here.
     */
    @Override
    public void signFile(int adapterPosition) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (adapter == null) {
            return;
        }

        DecoratedFile decoratedFile = adapter.getFile(adapterPosition);
        if (decoratedFile == null) {
            return;
        }
        currentSignFile = (SignatureFile) decoratedFile.getSource();
        Navigator.navigateToSignAtFile(getContext(), binderObject, currentSignFile, false);
    }

    /**
     * If the chat controller supplies a 2FA listener, the action menu opens only after it reports
     * true; false or an error leaves nothing shown. Without a listener the menu opens at once.
     * file may be null, and showFileActionMenu returns early in that case.
     */
    @Override
    public void onFileInfoClick(View view, int adapterPosition, long viewId) {
        if (adapter == null) {
            return;
        }
        final DecoratedFile file = adapter.getFile(adapterPosition);
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showFileActionMenu(file);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showFileActionMenu(file);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @State fields, including the open-folder wrapper that onViewCreated uses to
        // reopen the folder.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModeIcon = (ImageView) view.findViewById(R.id.iv_view_mode);
        viewModeIcon.setOnClickListener(this);

        sortTypeView = (TextView) view.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);
        listHeaderLayout = view.findViewById(R.id.layout_list_header);
        // Uses mSortType already restored in onCreate, so the label matches the saved sort.
        updateSortLabel();
        // Balanced by unregisterForContextMenu in onDestroyView.
        registerForContextMenu(sortTypeView);

        sortDropdownIcon = (ImageView) view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownIcon.setOnClickListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        emptyView = view.findViewById(R.id.files_empty);

        this.viewFlipper = (ViewFlipper) view.findViewById(R.id.flipper02);
        // Child 0 is the normal toolbar and child 1 the selection bar (see showSelectionBar); this
        // also runs updateSelectionViews.
        showFlipperChild(0);


        // Page Provider Fragment
        this.addPageContainer = view.findViewById(R.id.add_page_container);
        this.addPageContainer.setVisibility(View.GONE);

        backToParentButton = view.findViewById(R.id.btn_back_to_parent);
        backToParentButton.setOnClickListener(this);
        folderNameView = (TextView) view.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        // Created without a drawable and asked per row through isDividerEnabled; only
        // switchToListMode attaches it.
        dividerDecoration = new DividerItemDecoration(null);
        dividerDecoration.setOnDividerListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The fragment acts as both listeners the adapter takes. The write permission of the
        // binder decides the initial selectable state.
        adapter = new FileListAdapter(this, this, binderObject
                .canWrite());
        // The restored sort is applied before any data arrives, so the first list is already in
        // order.
        adapter.setSort(mSortType, mOrdering);

        // Keeps the empty view, list header and select button in step with the adapter's contents
        // whenever it is reset, grows or shrinks.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // On empty state change ->
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Empty to contents state change ->
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Contents to empty state change ->
                updateEmptyState();
            }
        };
        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(adapter);

        // The mode is only stored here. The layout manager is set later by beforeFolderOpened or
        // toggleViewMode, the only callers of the switch methods.
        if (savedInstanceState == null) {
            // Use previous selected view mode option.
            mLastViewMode = GlobalSettings.read("file_view_mode", SWITCH_TO_GRID);
        } else {
            // Restore the state
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // The import fragment is added only on first creation. After recreation the child fragment
        // manager already holds it, so it is looked up and the parent fragment is set again as its
        // entry listener. The parent must implement OnFileImportEntryListener, or the cast throws
        // ClassCastException.
        if (savedInstanceState == null && fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), binderObject.getUserBinder().getBinderId(), false);
            Bundle b = fileImportFragment.getArguments();
            // Adds a source marker to the arguments the import fragment built for itself, before
            // it is attached.
            b.putString("REQUEST_FROM", "FILES");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, b, R.id.add_page_container);
        } else {
            // Restore states ...
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (fileImportFragment != null) {
                fileImportFragment.setEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
        addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        addFileButton.setOnClickListener(this);

        emptyTitleView = (TextView) view.findViewById(R.id.tv_empty_title);

        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);

        closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);

        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageButton) view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        selectAllButton.setOnClickListener(this);

        moveButton = (ImageButton) view.findViewById(R.id.btn_file_move);

        moveButton.setOnClickListener(this);
        shareButton = (ImageButton) view.findViewById(R.id.btn_file_share);

        shareButton.setOnClickListener(this);

        selectedNumView = (TextView) view.findViewById(R.id.file_selected_num);

        // Share shows only if the presenter offers sharing and, when a chat config exists, that
        // config also enables file sharing.
        boolean showShareButton = false;
        if (presenter != null && presenter.hasShareOption()) {
            showShareButton = true;
        }

        if (chatConfig != null) {
            showShareButton = showShareButton && chatConfig.isShareFileEnabled();
        }

        if (!showShareButton) {
            shareButton.setVisibility(View.GONE);
        }

        // Runs after every view and the adapter exist, so any callback the presenter makes can
        // reach them.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // Reopens the folder saved in mParcelable, so a recreated fragment returns to the same
        // place rather than the root.
        if (mParcelable != null) {
            loadFiles(((BinderFolderVO) Parcels.unwrap(mParcelable)).toBinderFolder());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Below API level R, when AndroidUtils.checkSelfPermission reports true for
     * write-external-storage, the delegate is asked to request it with code 118 and the download
     * waits. onRequestPermissionsResult calls back on a grant while pendingDownloadFile is still
     * set. Without a delegate nothing is requested and the file stays pending.
     */
    public void downloadFile() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AndroidUtils.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (delegate != null) {
                delegate.requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 118);
            }
            return;
        }
        // Nothing to do when no file was chosen, for example on a later permission grant after the
        // download already ran.
        if (pendingDownloadFile == null) {
            return;
        }
        // download the file
        DownloadUtils.OnDownloadCallback callback = new DownloadUtils.OnDownloadCallback() {
            @Override
            public void onDownloadResource(String uriString, BinderResource resource) {
                if (presenter != null) {
                    presenter.requestDownloadUrl(uriString, resource);
                }
                pendingDownloadFile = null;
            }

            @Override
            public void onDownloadPages(String uriString, List<BinderPage> pages, boolean annotated) {
                if (presenter != null) {
                    presenter.requestDownloadUrl(uriString, pages, annotated);
                }
                pendingDownloadFile = null;
            }
        };
        // The presenter is cast to PageElementsDataProvider, so every presenter used here must
        // implement it.
        DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, pendingDownloadFile, callback);
    }

    /**
     * Dispatches by view id. The back button and the folder name both go up one folder, and the
     * sort label and its dropdown icon both open the sort menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (id == R.id.btn_file_delete) {
            deleteSelected();
        } else if (id == R.id.btn_back_to_parent) {
            goBackToParent();
        } else if (id == R.id.btn_file_move) {
            showMoveMenu(v);
        } else if (id == R.id.btn_file_share) {
            shareSelectedFiles();
        } else if (id == R.id.btn_folder_name) {
            goBackToParent();
        } else if (id == R.id.btn_select) {
            enterSelectMode();
        } else if (id == R.id.btn_select_all) {
            toggleSelectAll(v);
        } else if (id == R.id.btn_add_file) {
            startAddFile();
        } else if (id == R.id.btn_close_panel) {
            hideAddPanel();
        } else if (id == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (id == R.id.tv_sort_type || id == R.id.iv_sort_dropdown) {
            showSortMenu(v);
        }
    }

    /**
     * Item ids 0 and 1 are the ones showMoveMenu adds. Move passes the adapter's selection
     * straight on, while copy goes through getSelectedFiles and skips an empty selection.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        List<BinderFile> files;
        switch (item.getItemId()) {
            case 0:     //Move to
                if (adapter != null) {
                    startMove(adapter.getSelectedFiles());
                }
                break;
            case 1:     //Copy to
                files = getSelectedFiles();
                if (files != null && !files.isEmpty()) {
                    startCopy(files);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Only request 125 (the decline screen) is handled; on RESULT_OK the reason extra is applied
     * to currentSignFile through the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 125:
                if (resultCode == Activity.RESULT_OK) {
                    String reason = data.getStringExtra(KEY_DECLINE_REASON);
                    if (presenter != null) {
                        presenter.declineSign(currentSignFile, reason);
                    }
                }
                break;
        }
    }

    /**
     * Ids 0 to 3 come from the add-files panel menu; ids 2 and 3 both enter selection mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Callback from the file add menu on the add files panel
        switch ((int) id) {
            case 0:
                startAddFile();
                break;
            case 1:
                showCreateFolderDialog();
                break;
            case 2:
                enterSelectMode();
                break;
            case 3:
                enterSelectMode();
                break;
        }
    }

    /**
     * Leaves selection mode and reloads the current folder, because pushed updates were skipped
     * while selecting. It then shows toolbar child 0, which also refreshes the selection views.
     */
    @Override
    public void cancelButtonPressed() {
        multiSelectMode = false;
        selectedNumView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setSelectionMode(false);
        }

        if (presenter != null) {
            presenter.reloadCurrentFolder();
        }
        showFlipperChild(0);
    }

    /**
     * Blocked while the adapter is selecting. The tag "create_folder_dlg" is what getView,
     * onClickPositive and hideKeyboardForDialog use to pick this dialog's view, action and
     * keyboard handling.
     */
    public void showCreateFolderDialog() {
        if (adapter != null && adapter.isSelectionEnabled()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Folder_Name));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setOnDismissListener(this);
        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, "create_folder_dlg");
    }

    /**
     * Detaches the adapter observer, lets the presenter release its resources, and cancels the
     * ShareManager singleton, which was given this fragment's activity and presenter.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        ShareManager.getInstance().cancel();
        dialogFragment = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter is told the view is going away before the views are released.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        unregisterForContextMenu(sortTypeView);
        super.onDestroyView();
    }

    /**
     * Handles every folder change, with null meaning the binder root. The import fragment is
     * pointed at the new folder. The back button slides in only when it was not already visible,
     * so moving between nested folders does not replay the animation.
     */
    @Override
    public void navigateTo(BinderFolder folder) {
        if (fileImportFragment != null) {
            fileImportFragment.setBinderFolder(folder);
        }

        if (backToParentButton != null) {
            if (folder != null && backToParentButton.getVisibility() != View.VISIBLE) {
                backToParentButton.setVisibility(View.VISIBLE);
                backToParentButton.startAnimation(slideInAnimation);
            } else if (folder == null) {
                backToParentButton.setVisibility(View.GONE);
                backToParentButton.startAnimation(slideOutAnimation);
            }
        }

        if (folderNameView != null) {
            folderNameView.setVisibility(folder != null ? View.VISIBLE : View.GONE);
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }

            boolean isSignFolder = folder != null && folder.isSignFolder();
            if (isSignFolder) {
                folderNameView.setText(R.string.Signature_Files);
            } else if (folder != null) {
                // A folder of type 10 shows the localized emails-folder label instead of its
                // stored name.
                folderNameView.setText(folder.getType() == 10 ? getString(R.string.Emails_Folder) : folder.getName());
            } else {
                folderNameView.setText("");
            }

            // The view-mode toggle is hidden inside a sign folder, because beforeFolderOpened
            // forces list mode there.
            viewModeIcon.setVisibility(isSignFolder ? View.GONE : View.VISIBLE);
        }

        // Only non-null folders are wrapped; stepping out to the root clears the saved value.
        if (folder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(folder);
            mParcelable = Parcels.wrap(binderFolderVO);
        } else {
            mParcelable = null;
        }
    }

    /**
     * Replaces the whole adapter contents, and first re-reads selectability from the binder's
     * write permission.
     */
    @Override
    public void setListItems(List<? extends BinderFolder> folders, List<? extends BinderFile> files, boolean isPlaceholderEnabled, boolean isFileHeaderEnabled, long totalFiles) {
        if (adapter != null) {
            adapter.setSelectable(binderObject.canWrite());
            adapter.updateFiles(folders, files, isPlaceholderEnabled, isFileHeaderEnabled, totalFiles);
        }
    }

    /**
     * Pushed additions are skipped in selection mode. The adapter is re-sorted after each added
     * folder, so each one lands in its sorted place.
     */
    @Override
    public void notifyFolderItemsAdded(List<? extends BinderFolder> folders) {
        if (folders == null) {
            return;
        }

        if (adapter != null) {
            for (BinderFolder f : folders) {
                if (isFolderEnabled(f)) {
                    adapter.addFolder(f);
                    adapter.sortFiles();
                }
            }
        }
    }

    /**
     * Each enabled folder is updated in place and followed by a full data-set refresh.
     */
    @Override
    public void notifyFolderItemsUpdated(List<? extends BinderFolder> folders) {
        if (folders == null) {
            return;
        }

        if (adapter != null) {
            for (BinderFolder f : folders) {
                if (isFolderEnabled(f)) {
                    adapter.onEntityUpdated(f);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsDeleted(List<? extends BinderFolder> folders) {
        if (folders == null) {
            return;
        }

        if (adapter != null) {
            for (BinderFolder f : folders) {
                if (isFolderEnabled(f)) {
                    adapter.removeFolder(f);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Files the adapter can already find are not added again, so a repeated add notice leaves no
     * duplicate. A single sort runs after the whole batch.
     */
    @Override
    public void notifyFilesItemsAdded(List<? extends BinderFile> files) {
        if (files == null) {
            return;
        }

        if (adapter != null) {
            for (BinderFile file : files) {
                if (isFileEnabled(file)) {
                    if (adapter.findFile(file) == null) {
                        adapter.addBinderFile(file);
                    }
                }
            }
            adapter.sortFiles();
        }
    }

    /**
     * An update with convert status 10 only moves the progress bar of a visible cell; other
     * updates are handed to adapter.onEntityUpdated. The cancel-upload check runs for each file,
     * even in selection mode.
     */
    @Override
    public void notifyFilesItemsUpdated(List<? extends BinderFile> files) {
        if (files == null) {
            return;
        }

        if (adapter != null) {
            boolean needRefresh = false;
            for (BinderFile file : files) {
                if (isFileEnabled(file)) {
                    if (file.getConvertStatus() == 10) {
                        // update progress only
                        updateProgress(file);
                    } else {
                        needRefresh = true;
                    }
                    if (needRefresh) {
                        adapter.onEntityUpdated(file);
                    }
                }
                if (dialogFragment != null && dialogFragment.isAdded()) {
                    Bundle args = dialogFragment.getArguments();
                    String objectID = args.getString(KEY_OBJECT_ID);
                    String itemID = args.getString(KEY_ITEM_ID);
                    // Closes and forgets the cancel-upload dialog once a server file with the same
                    // object id and item id as its extras arrives. A missing extra yields a null
                    // id, which equals never matches.
                    if (file.isServerFile() && file.getObjectId().equals(objectID) && file.getId().equals(itemID)) {
                        dialogFragment.dismiss();
                        dialogFragment = null;
                    }
                }
            }
        }
    }

    /**
     * Only update progress for the specified file.
     */
    public void updateProgress(BinderFile file) {
        // find the RecyclerView view holder if possible
        ProgressBar progressBar = null;
        // Finds the file's adapter position and the visible range from the current layout manager;
        // GridLayoutManager extends LinearLayoutManager, so the first branch covers grid mode too.
        // Only a bound FileViewHolder inside that range yields a progress bar.
        if (recyclerView != null && adapter != null) {
            int position = adapter.indexOfFile(file);
            int firstVisible = 0;
            int lastVisible = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // check in visible area
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                firstVisible = llm.findFirstVisibleItemPosition();
                lastVisible = llm.findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) layoutManager;
                firstVisible = glm.findFirstVisibleItemPosition();
                lastVisible = glm.findLastVisibleItemPosition();
            }
            // find view holder if the specified file is visible.
            if (position >= firstVisible && position <= lastVisible) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder instanceof FileViewHolder) {
                    progressBar = ((FileViewHolder) viewHolder).uploadProgress;
                }
            }
        }

        if (progressBar != null) {
            // check file id
            EntityBase source = ((DecoratedFile) progressBar.getTag()).getSource();
            if (source instanceof BinderFile && source == file) {
                // Total progress is cast to int, so a fractional part is dropped, e.g. 42.9 shows
                // as 42.
                progressBar.setProgress((int) file.getTotalProgress());
            }
        }
    }

    @Override
    public void notifyPagesItemsDeleted(List<? extends BinderPage> pages) {
    }

    @Override
    public void notifyFilesItemsDeleted(List<? extends BinderFile> files) {
        // Like the other notices, skipped in selection mode; each removed file triggers a full
        // refresh.
        if (files == null) {
            return;
        }

        if (adapter != null) {
            for (BinderFile file : files) {
                if (isFileEnabled(file)) {
                    adapter.removeFile(file);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFilesOrderUpdated() {
        if (adapter != null) {
            adapter.sortFiles();
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {

    }

    /**
     * If the host app registered a share listener, it gets the URL and title. Otherwise the
     * ShareManager singleton is reset and chooses options by target type: folders get public-link
     * options, signature files share their converted PDF, plain files pass whether they carry
     * annotations, and a list from multi-select gets plain options.
     */
    @Override
    public void onFileFolderRequestPublicViewUrlSuccess(Object target, String url, String api, String title) {
        if (presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                // post host app event with share data
                chatController.getShareActionListener().onAction(null, new ShareData(url, title));
            } else {
                //System default share behavior
                ShareManager.getInstance().cancel();
                ShareManager.getInstance().setActivity(getActivity());
                ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);

                if (target instanceof BinderFolder) {
                    ShareManager.getInstance().setTarget((BinderFolder) target);
                    ShareManager.getInstance().showPublicLinkOptions(url, 3);
                } else if (target instanceof BinderFile) {
                    // SignatureFile is a subtype of BinderFile, so this test has to sit inside the
                    // BinderFile branch to be reached.
                    if (target instanceof SignatureFile) {
                        ShareManager.getInstance().setTarget(((SignatureFile) target).getConvertedPdf());
                        ShareManager.getInstance().showShareOptions(true, false, url, 2);
                    } else {
                        BinderFile binderFile = (BinderFile) target;
                        ShareManager.getInstance().setTarget(binderFile);
                        ShareManager.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, binderFile), url, 3);
                    }
                } else if (target instanceof List) {
                    ShareManager.getInstance().setTarget(target);
                    ShareManager.getInstance().showShareOptions(true, false, url, 3);
                }
            }
        }
    }

    @Override
    public void onFileFolderRequestPublicViewUrlFailed(Object target, int errorCode, String errorMessage) {
        // Error reporting is left to the presenter, which holds the share state.
        if (presenter != null) {
            presenter.handleShareResourceFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void showProgress() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back first closes an open add panel, then steps up one folder, and returns false at the root
     * so the caller handles it. The presenter is cast to FilesDataProvider for the current folder.
     */
    public boolean handleBackPressed() {
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPanel();
            return true;
        }
        if (presenter != null && ((FilesDataProvider) presenter).getCurrentFolder() != null) {
            goBackToParent();
            return true;
        }

        return false;
    }

    /**
     * Ends selection mode after a multi-item copy. Copying into a different binder then tells the
     * host's copy listener, or, without one, opens that binder when the delegate exists and the
     * enable_jump_after_copy_resource flag is on.
     */
    @Override
    public void onFileCopySuccess(UserBinder binder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (multiSelectMode) {
            cancelButtonPressed();
        }
        if (!BinderUtil.isSameUserBinder(binder, getUserBinder())) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (delegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                delegate.openTargetBinderAfterCopied(binder);
            }
        }
    }

    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Ends selection mode after a multi-item move, then reports the binder to the host's move
     * listener if one is registered.
     */
    @Override
    public void onFileMoveSuccess(UserBinder binder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
        if (multiSelectMode) {
            cancelButtonPressed();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(binder));
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    /**
     * The file is saved into the public Downloads directory. Cancelling the progress dialog
     * cancels the presenter's download, and the dialog is shown after the download starts so it
     * can track it.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String uriString, String fileName) {
        if (presenter != null) {
            MXDownloadDialog dialog = new MXDownloadDialog(getActivity(), new MXDownloadDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    if (presenter != null) {
                        presenter.cancelDownload();
                    }
                }
            });
            String destFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            presenter.download(uriString, destFolder, fileName, dialog);
            dialog.showDialog(false);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void addPageButtonClicked() {
        hideAddPanel();
    }

    /**
     * The add button is only changed while the add panel is closed, so a role change does not
     * bring it back over an open panel.
     */
    @Override
    public void updateViewsAfterRoleChange() {
        boolean allowAdd = canAddFile();
        if (addPageContainer.getVisibility() == View.GONE) {
            addFileButton.setVisibility(allowAdd ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.setSelectable(allowAdd);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The add button follows canAddFile whatever visible says. The toolbar flipper needs visible,
     * plus writeable enabled when a chat config exists.
     */
    @Override
    public void showFooter(boolean visible) {
        boolean addFileEnabled = canAddFile();
        boolean toolbarEnabled = visible;
        if (chatConfig != null) {
            toolbarEnabled = visible && chatConfig.isWriteableEnabled();
        }
        addFileButton.setVisibility(addFileEnabled ? View.VISIBLE : View.GONE);
        viewFlipper.setVisibility(toolbarEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeFolderOpened(BinderFolder folder) {
        // 进入文件夹前：如果是签名文件夹，强制设置为列表模式，否则根据全局设置的值进行切换
        if (folder != null && folder.isSignFolder()) {
            // The sign folder is forced into list mode without saving.
            switchToListMode(false);
            adapter.setViewMode(FilesAdapter.ViewMode.LIST);
        } else {
            // Passing false keeps the stored preference as it is, so opening folders never
            // rewrites the user's chosen mode.
            if (mLastViewMode == SWITCH_TO_GRID) {
                switchToGridMode(false);
            } else {
                switchToListMode(false);
            }
            adapter.setViewMode(mLastViewMode == SWITCH_TO_GRID ? FilesAdapter.ViewMode.TILE : FilesAdapter.ViewMode.LIST);
        }
    }

    /**
     * Only the object id and item id go into the extras; the positive handler rebuilds a bare
     * BinderFile from them. The fragment is kept in dialogFragment so an update to that file can
     * close it.
     */
    private void showCancelUploadDialog(BinderFile file) {
        if (file == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Confirm), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle arg = new Bundle();
        arg.putString(KEY_OBJECT_ID, file.getObjectId());
        arg.putString(KEY_ITEM_ID, file.getId());
        builder.setExtras(arg);
        dialogFragment = builder.create();
        super.showDialog(dialogFragment, "cancel_uploading_dlg");
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * The message names creatorName, the creator of the sign file last opened or declined, which
     * may still be null if neither happened.
     */
    @Override
    public void showFileWasDeletedError() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Closes the open action menu only when the sign file it was built for is among the deleted
     * ones.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        if (actionDialog != null && menuSignFile != null && signatureFiles.contains(menuSignFile)) {
            actionDialog.dismiss();
        }
    }

    /**
     * Code 118 matches the request in downloadFile. An empty result array, as on a cancelled
     * request, leaves the download pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 118 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile();
        }
    }

    /**
     * Builds dialog content by tag. Every edit field uses the id editText, which onClickPositive
     * and hideKeyboardForDialog depend on. The rename field is prefilled and fully selected, so
     * typing replaces the old name. Tags without an edit field get null.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return view;
        } else if ("create_todo_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) view.findViewById(R.id.editText);
            // The to-do field suggests binder members and bots from mentionAdapter, and narrows
            // that list with the typed text.
            editText.setAdapter(mentionAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterString(text.toString());
                    }
                }
            });
            return view;
        } else if ("rename_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine();
            editText.setText(dialog.getArguments().getString(ARG_DEFAULT_TEXT));
            editText.selectAll();
            return view;
        } else if ("merge_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Input_File_Name);
            return view;
        }
        return null;
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        hideKeyboardForDialog(dialog);
    }

    /**
     * Runs the confirmed action for the dialog identified by its tag.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String text = editText.getText().toString();
            // Rejects empty and whitespace-only names, e.g. "   "; a valid name is passed on
            // untrimmed.
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                if (presenter != null) {
                    presenter.createFolder(text);
                }
            }

            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text) && presenter != null) {
                // Mentioned user ids are worked out from the text against the adapter's full
                // candidate list. Once the to-do exists, the file or page recorded under
                // ARG_ENTITY in the extras is attached to it.
                presenter.addTodoItem(text, MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues()), new Interactor.Callback<BinderTodo>() {
                    @Override
                    public void onCompleted(BinderTodo binderTodo) {
                        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
                        if (presenter != null) {
                            if (binderTodo != null) {
                                Bundle extras = dialog.getArguments();
                                // The extras hold only ids, so a bare BinderFile or BinderPage is
                                // rebuilt from the item id and object id.
                                Object ext = Parcels.unwrap(extras.getParcelable(ARG_ENTITY));
                                if (ext instanceof BinderFileVO) {
                                    EntityVO entityVO = (BinderFileVO) ext;
                                    List<EntityBase> attachments = new ArrayList<EntityBase>();
                                    BinderFile file = new BinderFile();
                                    file.setId(entityVO.getItemId());
                                    file.setObjectId(entityVO.getObjectId());
                                    attachments.add(file);
                                    presenter.addTodoAttachments(binderTodo, attachments);
                                } else if (ext instanceof BinderPageVO) {
                                    BinderPageVO sourcePage = (BinderPageVO) ext;
                                    List<EntityBase> attachments = new ArrayList<EntityBase>();
                                    BinderPage page = new BinderPage();
                                    page.setId(sourcePage.getItemId());
                                    page.setObjectId(sourcePage.getObjectId());
                                    attachments.add(page);
                                    presenter.addTodoAttachments(binderTodo, attachments);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }

            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("delete_file_dlg".equals(tag)) {
            // Three forms share this tag: a single file or folder under ARG_ENTITY, a
            // multi-selection of files under KEY_FILES, or pages under KEY_PAGES.
            if (presenter != null) {
                if (dialog.getArguments().containsKey(ARG_ENTITY)) {
                    Object file = Parcels.unwrap(dialog.getArguments().getParcelable(ARG_ENTITY));
                    if (file instanceof BinderFileVO) {
                        BinderFileVO fileVO = (BinderFileVO) file;
                        if (fileVO.isSignFile()) {
                            // A sign file with sign status 30 is refused with the generic error;
                            // other sign files are deleted as SignatureFile.
                            if (fileVO.toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                            } else {
                                presenter.deleteFiles(Arrays.asList(new BinderFile[]{fileVO.toSignatureFile()}));
                            }
                        } else {
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{fileVO.toBinderFile()}));
                        }
                    } else if (file instanceof BinderFolderVO) {
                        BinderFolderVO folderVO = (BinderFolderVO) file;
                        BinderFolder binderFolder = new BinderFolder();
                        binderFolder.setId(folderVO.getItemId());
                        binderFolder.setObjectId(folderVO.getObjectId());
                        presenter.deleteFolder(binderFolder);
                    }
                } else if (dialog.getArguments().containsKey(KEY_FILES)) {
                    Object params = Parcels.unwrap(dialog.getArguments().getParcelable(KEY_FILES));
                    // A payload that is not an ArrayList deletes nothing, but selection mode still
                    // ends below.
                    if (params instanceof ArrayList) {
                        ArrayList<BinderFileVO> fileList = (ArrayList<BinderFileVO>) params;
                        List<BinderFile> files = new ArrayList<>();
                        for (BinderFileVO vo : fileList) {
                            if (vo.isSignFile()) {
                                files.add(vo.toSignatureFile());
                            } else {
                                files.add(vo.toBinderFile());
                            }
                        }
                        presenter.deleteFiles(files);
                    }
                    // Ends selection mode and reloads the folder once the multi-item delete has
                    // been requested.
                    cancelButtonPressed();
                } else if (dialog.getArguments().containsKey(KEY_PAGES)) {
                    Object params = Parcels.unwrap(dialog.getArguments().getParcelable(KEY_PAGES));
                    if (params instanceof ArrayList) {
                        ArrayList<BinderPageVO> pageList = (ArrayList<BinderPageVO>) params;
                        List<BinderPage> pages = new ArrayList<>();
                        for (BinderPageVO vo : pageList) {
                            BinderPage page = new BinderPage();
                            page.setId(vo.getItemId());
                            page.setObjectId(vo.getObjectId());
                            pages.add(page);
                        }
                        presenter.deletePages(pages);
                    }
                    cancelButtonPressed();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String text = editText.getText().toString();
            // Requires at least one non-space character; the name itself is sent untrimmed.
            if (text.trim().length() > 0) {
                if (presenter != null) {
                    Object file = Parcels.unwrap(dialog.getArguments().getParcelable(ARG_ENTITY));
                    if (file instanceof BinderFileVO) {
                        BinderFileVO fileVO = (BinderFileVO) file;
                        if (fileVO.isSignFile()) {
                            if (fileVO.toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                                // Returning here skips hiding the keyboard; the rename dialog's
                                // dismiss listener hides it instead.
                                return;
                            } else {
                                presenter.renameFile(fileVO.toSignatureFile(), text);
                            }
                        } else {
                            presenter.renameFile(fileVO.toBinderFile(), text);
                        }
                    } else if (file instanceof BinderFolderVO) {
                        BinderFolderVO folderVO = (BinderFolderVO) file;
                        BinderFolder binderFolder = new BinderFolder();
                        binderFolder.setId(folderVO.getItemId());
                        binderFolder.setObjectId(folderVO.getObjectId());
                        presenter.renameFolder(binderFolder, text);
                    }
                }
            }

            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("merge_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String text = editText.getText().toString();
            // The name is trimmed before the emptiness check, so surrounding spaces never reach
            // mergeFiles or mergePages.
            if (text != null) {
                text = text.trim();
            }
            if (!TextUtils.isEmpty(text)) {
                if (dialog.getArguments().containsKey(KEY_FILES)) {
                    ArrayList<BinderFileVO> fileList = Parcels.unwrap(dialog.getArguments().getParcelable(KEY_FILES));
                    if (fileList != null) {
                        List<BinderFile> files = new ArrayList<>();
                        for (BinderFileVO vo : fileList) {
                            BinderFile file = new BinderFile();
                            file.setId(vo.getItemId());
                            file.setObjectId(vo.getObjectId());
                            files.add(file);
                        }
                        presenter.mergeFiles(files, text);
                    }
                } else if (dialog.getArguments().containsKey(KEY_PAGES)) {
                    ArrayList<BinderPageVO> pageList = Parcels.unwrap(dialog.getArguments().getParcelable(KEY_PAGES));
                    if (pageList != null) {
                        List<BinderPage> files = new ArrayList<>();
                        for (BinderPageVO vo : pageList) {
                            BinderPage page = new BinderPage();
                            page.setId(vo.getItemId());
                            page.setObjectId(vo.getObjectId());
                            files.add(page);
                        }
                        presenter.mergePages(files, text);
                    }
                }
            }
            // Selection mode ends whether or not a merge was requested.
            cancelButtonPressed();
        } else if ("cancel_uploading_dlg".equals(tag)) {
            // Only the ids stored by showCancelUploadDialog are available, so the presenter gets a
            // BinderFile carrying just those two fields.
            if (presenter != null) {
                Bundle arg = dialog.getArguments();
                String objectID = arg.getString(KEY_OBJECT_ID);
                String itemID = arg.getString(KEY_ITEM_ID);
                // cancel upload
                BinderFile file = new BinderFile();
                file.setObjectId(objectID);
                file.setId(itemID);
                presenter.cancelUploadingFile(file);
            }
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        // Covers dismissals that skip onClickPositive, such as back or tapping outside.
        hideKeyboardForDialog(dialog);
    }

    @Override
    public void reloadBinderMembers(List members) {
        // Adds the presenter's member list to the mention candidates.
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    /**
     * ************* Private Methods ****************
     */
    private void showFlipperChild(int childPosition) {
        // Selection views are refreshed before flipping, so the incoming bar already shows current
        // counts and button states.
        updateSelectionViews();

        if (viewFlipper != null) {
            viewFlipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            viewFlipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            viewFlipper.setDisplayedChild(childPosition);
        }
    }

    /**
     * Only the three known keys change the label; any other key leaves the previous text.
     */
    private void updateSortLabel() {
        if (mSortType == FileListAdapter.SortKey.DATE) {
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (mSortType == FileListAdapter.SortKey.NAME) {
            sortTypeView.setText(R.string.File_Name);
        } else if (mSortType == FileListAdapter.SortKey.TYPE) {
            sortTypeView.setText(R.string.File_Type);
        }

    }

    /**
     * The counter badge gets the branding tint when anything is selected and a grey tint
     * otherwise, and reads like "3 SELECTED". Move is shown when move or copy is allowed and
     * enabled only with a selection. Share and delete need write permission and a selection.
     */
    private void updateSelectionViews() {
        boolean hasSelection = false;
        boolean canWrite = presenter != null && presenter.canWrite();
        if (adapter != null) {
            List<BinderFile> selected = adapter.getSelectedFiles();
            if (selected != null) {
                if (selected.size() > 0) {
                    selectedNumView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    selectedNumView.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxCommon6)));
                }
                selectedNumView.setText(selected.size() + " " + ApplicationDelegate.getString(R.string.SELECTED));
                hasSelection = !selected.isEmpty();
                allFilesHavePages(selected);
            }
        }

        if (moveButton != null) {
            moveButton.setEnabled(hasSelection);
            moveButton.setVisibility((canMoveTo() || canCopyTo()) ? View.VISIBLE : View.GONE);
        }

        if (shareButton != null) {
            boolean enableSharePopup = false;
            if (presenter != null) {
                enableSharePopup = presenter.hasShareOption();
            }
            if (chatConfig != null) {
                enableSharePopup = enableSharePopup && chatConfig.isShareFileEnabled();
            }
            shareButton.setEnabled(presenter != null && presenter.canWrite() && hasSelection);
            shareButton.setVisibility(enableSharePopup && canWrite ? View.VISIBLE : View.GONE);
        }

        if (deleteButton != null) {
            if (presenter != null && presenter.canWrite() && hasSelection) {
                deleteButton.setEnabled(true);
                deleteButton.setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxRed)));
            } else {
                deleteButton.setEnabled(false);
                deleteButton.setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxCommon5)));
            }

            // When the binder owner has a delegate, only the delegate or the owner sees delete;
            // otherwise any writer does.
            if (presenter != null && presenter.ownerHasDelegate()) {
                if (presenter != null) {
                    deleteButton.setVisibility(presenter.isDelegateOrOwner() ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(canWrite ? View.VISIBLE : View.GONE);
            }
        }

        if (selectAllButton != null) {
            // Check all selected
            boolean allSelected = false;
            if (adapter != null) {
                allSelected = adapter.isAllSelected();
            }
            selectAllButton.setText(allSelected ? R.string.DESELECT : R.string.Select_All);
            // The tag text is what toggleSelectAll reads to decide between selecting and clearing.
            selectAllButton.setTag(allSelected ? "deselect" : "select_all");
        }
    }

    /**
     * False for null or empty input, and true only if no non-null file has zero pages; null
     * entries are skipped. E.g. pages [3, null, 1] give true, [3, 0] give false.
     */
    private boolean allFilesHavePages(List<BinderFile> binderFiles) {
        boolean res = false;
        if (binderFiles != null && !binderFiles.isEmpty()) {
            res = true;
            for (BinderFile file : binderFiles) {
                if (file != null && file.getPageCount() == 0) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Copy needs the enable_copy_to flag and, when a chat config exists, its copy permission too.
     */
    private boolean canCopyTo() {
        boolean enableCopyResource = Flaggr.getInstance().isEnabled(R.bool.enable_copy_to);
        if (chatConfig != null) {
            enableCopyResource = enableCopyResource && chatConfig.isCopyToEnabled();
        }
        return enableCopyResource;
    }

    /**
     * Type 20 marks a folder whose files get no move, copy, address, rename or delete entries in
     * the action menu.
     */
    private boolean isSpecialFolder(BinderFolder folder) {
        return folder != null && folder.getType() == 20;
    }

    /**
     * Move follows the same rule as copy, with the enable_move_to flag and the config's move
     * permission.
     */
    private boolean canMoveTo() {
        boolean enableMoveResource = Flaggr.getInstance().isEnabled(R.bool.enable_move_to);
        if (chatConfig != null) {
            enableMoveResource = enableMoveResource && chatConfig.isMoveToEnabled();
        }
        return enableMoveResource;
    }

    /**
     * Collects menu ids mapped to string labels in a SparseIntArray; the ids are the cases in
     * onFileActionSelected and onFolderActionSelected. Each entry is gated on file kind, write
     * permission, feature flags and chat config.
     */
    private void showFileActionMenu(final DecoratedFile file) {
        if (file == null || file.getSource() == null) {
            return;
        }
        BinderFile binderFile = null;
        if (file.getSource() instanceof BinderFile) {
            binderFile = (BinderFile) file.getSource();
        }
        boolean isInSpecialFolder = false;
        if (binderFile != null) {
            isInSpecialFolder = isSpecialFolder(binderFile.getParent());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(file.getName());
        final ArrayAdapter arrayAdapter;
        final BinderFile finalBinderFile = binderFile;
        SparseIntArray choiceMap = new SparseIntArray();

        if (!file.isFolder()) {
            choiceMap.put(-10, R.string.File_Info);
        }

        boolean canWrite = presenter != null && presenter.canWrite();
        if (file.isSignFile()) {
            final SignatureFile signatureFile = (SignatureFile) file.getSource();
            // Recorded for any sign file, so a deletion pushed while the menu is open can close
            // it.
            menuSignFile = signatureFile;
            // Sign activities are offered only for sign statuses 30, 40 and 0.
            if (signatureFile.getSignStatus() == 30
                    || signatureFile.getSignStatus() == 40
                    || signatureFile.getSignStatus() == 0) {
                choiceMap.put(3, R.string.Sign_Activities);
            }
        }

        // Move, copy and copy-address apply only to plain files outside a type-20 folder. Move
        // further obeys the owner/delegate rule.
        if (!file.isFolder() && !file.isSignFile() && !isInSpecialFolder) {
            //Move to
            if (canWrite && canMoveTo()) {
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter != null && presenter.isDelegateOrOwner()) {
                        choiceMap.put(0, R.string.Move_to);
                    }
                } else {
                    choiceMap.put(0, R.string.Move_to);
                }
            }

            //Copy to
            if (canCopyTo()) {
                choiceMap.put(1, R.string.Copy_to);
            }

            // Copy address
            if (binderFile != null && !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(binderFile.getFirstPage()))) {
                choiceMap.put(2, R.string.copy_address);
            }
        }

        if (canWrite) {
            boolean enableSharePopup = false;
            if (presenter != null) {
                enableSharePopup = presenter.hasShareOption();
            }
            if (chatConfig != null) {
                enableSharePopup = enableSharePopup && chatConfig.isShareFileEnabled();
            }


            // Share
            if (enableSharePopup && (!file.isSignFile() || (file.isSignedFile() && ((SignatureFile) file.getSource()).getConvertedPdf() != null))) {
                choiceMap.put(4, R.string.Share);
            }


            // Todo
            boolean enableatodo = true;
            if (chatConfig != null) {
                enableatodo = chatConfig.isTodoEnabled();
            }


            if (!file.isFolder()) {
                if (presenter != null && presenter.hasTodo() && !file.isSignFile() && enableatodo) {
                    choiceMap.put(5, R.string.Add_a_To_Do);
                }
            }

            // Rotate
            if (!file.isFolder()) {
                if (finalBinderFile != null && BinderPageUtil.canRotate(finalBinderFile.getFirstPage()) && !file.isSignFile()) {
                    choiceMap.put(6, R.string.Rotate);
                }
            }

            if (file.isSignFile()) {
                // Only the creator can rename or delete an unsigned sign file
                if (((SignatureFile) file.getSource()).getCreator().isMyself() && !file.isSignedFile()) {
                    // Rename
                    if (chatConfig == null || chatConfig.isFileRenameEnabled()) {
                        choiceMap.put(7, file.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                    }

                    // Delete
                    if (isDeleteAllowed(file)) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                choiceMap.put(8, file.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                            }
                        } else {
                            choiceMap.put(8, file.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                        }
                    }
                }
            } else {
                // Inside a folder of type 10, rename is hidden while delete can still be offered.
                boolean isEmailsFolder = file.getFolderType() == 10;
                if (!isInSpecialFolder) {
                    boolean enableRename = chatConfig == null || chatConfig.isFileRenameEnabled();
                    // Rename
                    if (enableRename && !isEmailsFolder) {
                        choiceMap.put(7, file.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                    }

                    // Delete
                    if (isDeleteAllowed(file)) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                choiceMap.put(8, file.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                            }
                        } else {
                            choiceMap.put(8, file.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                        }
                    }
                }
            }
        }

        //Download
        boolean hasPage = finalBinderFile != null && BinderPageUtil.canSaveToAlbum(finalBinderFile.getPages());
        BinderResource original = file.getOriginalResource();
        if (file.isSignedFile()) {
            original = ((SignatureFile) file.getSource()).getConvertedPdf();
        }

        boolean canDownload = (original != null) || hasPage;
        if (canDownload && UIDevice.isDownloadManagerEnabled(getActivity()) && MXUIFeatureConfig.hasDownload()) {
            boolean caDownload = true;
            if (chatConfig != null) {
                caDownload = chatConfig.isDownloadEnabled();
            }

            if (caDownload && (!file.isSignFile() || (file.isSignedFile() && ((SignatureFile) file.getSource()).getConvertedPdf() != null))) {
                choiceMap.put(9, R.string.Download);
            }
        }

        arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), choiceMap);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter's item id is the menu id from choiceMap. Folders go to their own
                // handler, which only knows rename, delete and share.
                int menu = (int) arrayAdapter.getItemId(which);
                if (file.isFolder()) {
                    onFolderActionSelected(file, menu);
                } else {
                    onFileActionSelected(file, menu);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The listener is attached after show returns; dismissing clears actionDialog and
        // menuSignFile.
        actionDialog = builder.show();
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionDialog = null;
                menuSignFile = null;
            }
        });
    }

    /**
     * Only a BinderFile source can be moved, copied or downloaded; other ids go to helpers that
     * take the DecoratedFile.
     */
    private void onFileActionSelected(DecoratedFile file, int menu) {
        BinderFile binderFile = null;
        if (file.getSource() instanceof BinderFile) {
            binderFile = (BinderFile) file.getSource();
        }

        switch (menu) {
            case 7:
                //rename
                showRenameDialog(file);
                break;
            case 8:
                //delete
                showDeleteDialog(file);
                break;
            case 0:
                //move to
                if (binderFile != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(binderFile);
                    startMove(files);
                }
                break;
            case 1:
                //Copy to
                if (binderFile != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(binderFile);
                    startCopy(files);
                }
                break;
            case 3:
                openSignFileView(file);
                break;
            case -10:
                showFileInfo(file);
                break;
            case 4:
                shareItem(file);
                break;
            case 5:
                showAddTodoDialog(file);
                break;
            case 6:
                rotateFile(file);
                break;
            case 9:
                if (binderFile != null) {
                    // The file is parked in pendingDownloadFile so a permission prompt can resume
                    // the download.
                    pendingDownloadFile = binderFile;
                    downloadFile();
                }
                break;
            case 10:
                openFilePreview(file);
                break;
            default:
                break;
        }
    }

    /**
     * The sign flag is set before copyFrom. A source that is not a BinderFile opens the info
     * screen with empty params.
     */
    private void showFileInfo(DecoratedFile file) {
        if (file == null) {
            Log.w(TAG, "onMenuFileInfo: file invalid!");
            return;
        }

        Bundle params = new Bundle();
        EntityBase source = file.getSource();
        if (source instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setSignFile(source instanceof SignatureFile);
            fileVO.copyFrom((BinderFile) source);
            params.putParcelable("vo", Parcels.wrap(fileVO));
        }
        UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, params);
    }

    private void rotateFile(DecoratedFile file) {
        if (file == null) {
            return;
        }
        EntityBase source = file.getSource();
        if (source instanceof BinderFile && presenter != null) {
            BinderFile binderFile = (BinderFile) source;
            presenter.rotateFile(binderFile);
        }
    }

    /**
     * Only the entity's ids go into the extras. The to-do branch of onClickPositive turns them
     * back into an attachment once the to-do exists.
     */
    private void showAddTodoDialog(final DecoratedFile file) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Add_a_To_Do_item));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setOnDismissListener(this);
        Bundle arg = new Bundle();
        EntityBase source = file.getSource();
        if (source instanceof BinderFile) {
            EntityVO entityVO = new BinderFileVO();
            entityVO.setItemId(source.getId());
            entityVO.setObjectId(source.getObjectId());
            arg.putParcelable(ARG_ENTITY, Parcels.wrap(entityVO));
        } else if (source instanceof BinderPage) {
            EntityVO pageVO = new BinderPageVO();
            pageVO.setItemId(source.getId());
            pageVO.setObjectId(source.getObjectId());
            arg.putParcelable(ARG_ENTITY, Parcels.wrap(pageVO));
        }
        builder.setExtras(arg);
        super.showDialog(builder.create(), "create_todo_dlg");
    }

    /**
     * Folders support rename, delete and share; any other id is ignored.
     */
    private void onFolderActionSelected(DecoratedFile file, int menu) {
        switch (menu) {
            case 7:
                //rename
                showRenameDialog(file);
                break;
            case 8:
                //delete
                showDeleteDialog(file);
                break;
            case 4:
                shareItem(file);
                break;
            default:
                break;
        }
    }

    /**
     * The presenter requests a public view URL; the result returns through
     * onFileFolderRequestPublicViewUrlSuccess or Failed.
     */
    private void shareItem(DecoratedFile file) {
        if (file == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }
        if (presenter != null) {
            EntityBase source = file.getSource();
            if (source instanceof BinderFolder) {
                presenter.shareFolder((BinderFolder) source);
            } else if (source instanceof BinderFile) {
                presenter.shareFile((BinderFile) source);
            }
        }
    }

    /**
     * Resets the ShareManager singleton to this activity and presenter before showing save
     * options. The source is cast to BinderFile without a check.
     */
    private void openFilePreview(DecoratedFile file) {
        //preview & save
        ShareManager.getInstance().cancel();
        ShareManager.getInstance().setActivity(getActivity());
        ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        BinderFile binderFile = (BinderFile) file.getSource();
        ShareManager.getInstance().setTarget(binderFile);
        ShareManager.getInstance().showSaveOptions();
    }

    /**
     * Each sort menu item's order value is the SortKey code. The current key's item gets an arrow
     * for the direction, e.g. "File Name ↑" for NAME and ASC. Tapping it again gives DESC; tapping
     * another key starts that key at ASC.
     */
    private void showSortMenu(View v) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                FileListAdapter.SortKey submitSortType = FileListAdapter.SortKey.fromCode(menuItem.getOrder());
                if (mSortType != submitSortType) {
                    mOrdering = FileListAdapter.SortOrder.ASC;
                    mSortType = submitSortType;
                } else {
                    toggleOrdering();
                }

                if (adapter != null) {
                    adapter.setSort(mSortType, mOrdering);
                    adapter.sortFiles();
                }

                updateSortLabel();
                // After the sort is applied to the adapter, the label is refreshed.
                return false;
            }
        });
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        menuInflater.inflate(R.menu.menu_file_sort, menu);
        // Guards the getCode call below; the title index assumes each key's code is also its item
        // index in menu_file_sort.
        if (mSortType == null) {
            mSortType = FileListAdapter.SortKey.DATE;
        }
        menu.getItem(mSortType.getCode()).setTitle(String.format("%s\t%s", menu.getItem(mSortType.getCode()).getTitle(), (mOrdering == FileListAdapter.SortOrder.ASC ? "\u2191" : "\u2193")));
        popupMenu.show();
    }

    private void toggleOrdering() {
        if (mOrdering == FileListAdapter.SortOrder.ASC) {
            mOrdering = FileListAdapter.SortOrder.DESC;
        } else {
            mOrdering = FileListAdapter.SortOrder.ASC;
        }
    }

    /**
     * Entering through select-all also turns selection mode on. The tag written by
     * updateSelectionViews decides whether to select or clear everything.
     */
    private void toggleSelectAll(View v) {
        String tag = (String) v.getTag();
        multiSelectMode = true;
        if (null != adapter) {
            adapter.setSelectionMode(true);
            if ("select_all".equals(tag)) {
                adapter.selectAll();
            } else if ("deselect".equals(tag)) {
                adapter.deselectAll();
            }
        }

        updateSelectionViews();
    }

    /**
     * Shares the current selection through the presenter; the URL result returns to
     * onFileFolderRequestPublicViewUrlSuccess with a List target.
     */
    private void shareSelectedFiles() {
        List<BinderFile> selected = getSelectedFiles();
        if (presenter != null) {
            presenter.shareFiles(selected);
        }
    }

    /**
     * Never returns null for a missing adapter; an empty list stands in.
     */
    private List<BinderFile> getSelectedFiles() {
        if (adapter != null) {
            return adapter.getSelectedFiles();
        }
        return new ArrayList<>();
    }

    /**
     * Popup of bulk actions for the selection; item ids 0 and 1 are handled in onMenuItemClick.
     * Move obeys write permission and the owner/delegate rule, copy only its feature gate.
     */
    private void showMoveMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.MXTheme), v);
        popupMenu.setOnMenuItemClickListener(this);
        if (canMoveTo() && presenter != null && presenter.canWrite()) {
            if (presenter != null && presenter.ownerHasDelegate()) {
                if (presenter != null && presenter.isDelegateOrOwner()) {
                    popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.Move_to);
                }
            } else {
                popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.Move_to);
            }
        }
        if (canCopyTo()) {
            popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.Copy_to);
        }
        popupMenu.show();
    }

    /**
     * A host-supplied add-files listener takes over entirely, after the uploader target is set to
     * this binder. Otherwise the 2FA listener, when present, must report true before the add panel
     * opens.
     */
    private void startAddFile() {
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else {
            if (chatController != null && chatController.get2FAActionListener() != null) {
                chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                        if (result) {
                            showAddPanel();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    }
                });
            } else {
                Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
                showAddPanel();
            }
        }
    }

    /**
     * Selection mode starts only after 2FA succeeds, or at once when no 2FA listener is
     * registered.
     */
    private void enterSelectMode() {
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showSelectionBar();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            showSelectionBar();
        }
    }

    /**
     * Shows the count badge, lets the adapter select, and swaps the toolbar to child 1.
     */
    private void showSelectionBar() {
        multiSelectMode = true;
        selectedNumView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }
        showFlipperChild(1);
    }

    /**
     * A user toggle also saves the new mode as the global preference.
     */
    private void toggleViewMode() {
        if (mLastViewMode == SWITCH_TO_LIST) {
            mLastViewMode = SWITCH_TO_GRID;       // next mode
            switchToGridMode(true);
        } else {
            mLastViewMode = SWITCH_TO_LIST;       // next mode
            switchToListMode(true);
        }
    }

    /**
     * Needs write permission from the presenter and, when a chat config exists, its add-file
     * permission.
     */
    private boolean canAddFile() {
        boolean canAdd = presenter != null && presenter.canWrite();
        boolean enableAddResource = true;
        if (chatConfig != null) {
            enableAddResource = chatConfig.isAddFileEnabled();
        }
        return canAdd && enableAddResource;
    }


    /**
     * updateEmptyState runs after the panel is hidden, because it shows the select button only
     * while the panel is off screen.
     */
    private void hideAddPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }
        if (addFileButton != null) {
            boolean allowAdd = canAddFile();
            addFileButton.setVisibility(allowAdd ? View.VISIBLE : View.GONE);
        }
        updateEmptyState();
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }
    }

    /**
     * The select button is hidden while the panel is open; hideAddPanel brings it back through
     * updateEmptyState.
     */
    private void showAddPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }
        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }
        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the divider before adding it keeps exactly one instance attached after repeated
     * switches.
     */
    private void switchToListMode(boolean saveSettings) {
        if (saveSettings) {
            GlobalSettings.write("file_view_mode", SWITCH_TO_LIST);
        }
        listLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(listLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_collection);
        }
        if (adapter != null) {
            adapter.setViewMode(FilesAdapter.ViewMode.LIST);
        }
    }

    /**
     * Headers take the whole row, other cells one column; with 3 columns a header spans 3 and
     * files sit three to a row. Without an adapter every row spans fully.
     */
    private void switchToGridMode(boolean saveSettings) {
        if (saveSettings) {
            GlobalSettings.write("file_view_mode", SWITCH_TO_GRID);
        }
        gridLayoutManager = new GridLayoutManager(getActivity(), ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (null != adapter) {
                    if (adapter.isHeaderPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
                return gridLayoutManager.getSpanCount();
            }
        });

        // Grid cells draw no dividers.
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_list);
        }
        if (adapter != null) {
            adapter.setViewMode(FilesAdapter.ViewMode.TILE);
        }
    }

    private void deleteSelected() {
        showDeleteSelectedDialog();
    }


    /**
     * Opens only when the selection is non-empty. Only item and object ids are stored, and the
     * delete branch of onClickPositive rebuilds the files from them.
     */
    private void showDeleteSelectedDialog() {
        List<BinderFile> files;
        if (adapter != null && (files = adapter.getSelectedFiles()) != null && !files.isEmpty()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(ApplicationDelegate.getString(R.string.Confirm));
            builder.setMessage(ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_selected_files));
            builder.setPositiveButton(ApplicationDelegate.getString(R.string.Remove), this);
            builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

            Bundle arg = new Bundle();
            List<BinderFileVO> fileList = new ArrayList<>();
            for (BinderFile file : files) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setItemId(file.getId());
                fileVO.setObjectId(file.getObjectId());
                fileList.add(fileVO);
            }
            arg.putParcelable(KEY_FILES, Parcels.wrap(fileList));
            builder.setExtras(arg);
            AlertDialogFragment alertDialogFragment = builder.create();
            super.showDialog(alertDialogFragment, "delete_file_dlg");
        }
    }

    /**
     * Disabled in selection mode. The source is cast to BinderFolder and opened through the
     * presenter.
     */
    private void openFolderItem(DecoratedFile item) {
        if (adapter != null && adapter.isSelectionEnabled()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }

        if (item != null) {
            BinderFolder folder = (BinderFolder) item.getSource();
            loadFiles(folder);
        }
    }

    /**
     * Opens a file only when its progress is done. The sign-file test comes first because a
     * SignatureFile is also a BinderFile and would otherwise reach the page viewer.
     */
    private void openFileItem(DecoratedFile file) {
        if (file != null && file.isProgressDone()) {
            EntityBase pfile = file.getSource();
            if (file.isSignFile()) {
                creatorName = UserNameUtil.getActorFullName(((SignatureFile) file.getSource()).getCreator());
                Navigator.navigateToViewSignAtFile(getActivity(), binderObject, (SignatureFile) file.getSource(), false);
            } else if (pfile instanceof BinderFile) {
                BinderFile binderFile = (BinderFile) pfile;
                Navigator.navigateToPageView(getActivity(), binderObject, binderFile);
            }
        }
    }

    /**
     * Closes the add panel before leaving the folder, then asks the presenter for the parent.
     */
    private void goBackToParent() {
        hideAddPanel();
        if (presenter != null) {
            presenter.backToParentFolder();
        }
    }

    private void loadFiles(BinderFolder folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    /**
     * False for null or in selection mode, so pushed changes do not alter the adapter while the
     * user is selecting; cancelButtonPressed reloads afterwards.
     */
    private boolean isFolderEnabled(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        return multiSelectMode ? false : true;
    }

    private boolean isFileEnabled(BinderFile file) {
        if (file == null) {
            return false;
        }
        return multiSelectMode ? false : true;
    }

    /**
     * Updates the empty-state views for the current adapter contents.
     */
    private void updateEmptyState() {
        // Toggles the empty view against the list, header and select button from adapter.isEmpty.
        // The empty title depends on being at the root or inside a folder, read from the presenter
        // cast to BinderFilesPresenter.
        if (emptyView == null || adapter == null) {
            return;
        }

        boolean isEmpty = adapter.isEmpty();
        if (presenter != null) {
            presenter.canWrite();
        }

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (recyclerView != null) {
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }

        if (selectButton != null) {
            // The select button needs contents and a hidden add panel.
            selectButton.setVisibility(!isEmpty && !addPageContainer.isShown() ? View.VISIBLE : View.GONE);
        }

        if (listHeaderLayout != null) {
            listHeaderLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }

        // Update empty text
        if (presenter != null && emptyTitleView != null) {
            if (((BinderFilesPresenter) presenter).getCurrentFolder() == null) {
                emptyTitleView.setText(getString(R.string.No_Files_Uploaded));
            } else {
                emptyTitleView.setText(getString(R.string.Empty_Folder));
            }
        }
    }


    /**
     * Signed files can't be deleted and get the generic error. A sign file is marked in the extras
     * so the positive handler takes the sign path and checks its status.
     */
    private void showDeleteDialog(DecoratedFile file) {
        if (file == null) {
            return;
        }

        if (file.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (file.isFolder()) {
            builder.setTitle(ApplicationDelegate.getString(R.string.Confirm));
            builder.setMessage(ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_folder));
        } else {
            builder.setTitle(ApplicationDelegate.getString(R.string.Dlg_title_delete_file));
            String tips = file.isSignFile()
                    ? ApplicationDelegate.getString(R.string.Msg_delete_sign_file)
                    : ApplicationDelegate.getString(R.string.Msg_delete_file);
            builder.setMessage(tips);
        }
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Page_delete_from_files_confirm), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle arg = new Bundle();
        EntityBase source = file.getSource();
        if (source instanceof BinderFolder) {
            EntityVO folderVO = new BinderFolderVO();
            folderVO.setItemId(source.getId());
            folderVO.setObjectId(source.getObjectId());
            arg.putParcelable(ARG_ENTITY, Parcels.wrap(folderVO));
        } else if (source instanceof BinderFile) {
            EntityVO fileVO = new BinderFileVO();
            fileVO.setItemId(source.getId());
            fileVO.setObjectId(source.getObjectId());
            if (file.isSignFile()) {
                ((BinderFileVO) fileVO).setSignFile(true);
            }
            arg.putParcelable(ARG_ENTITY, Parcels.wrap(fileVO));
        }
        builder.setExtras(arg);
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    /**
     * Signed files can't be renamed. The prefill is the name without its extension, and the entity
     * ids and sign flag go into the extras for onClickPositive.
     */
    private void showRenameDialog(DecoratedFile file) {
        if (file == null) {
            return;
        }

        if (file.isSignedFile()) {
            showGenericError();
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (file.isFolder()) {
            builder.setTitle(ApplicationDelegate.getString(R.string.Rename_Folder));
        } else {
            builder.setTitle(ApplicationDelegate.getString(R.string.Rename_File));
        }

        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Rename), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setOnDismissListener(this);
        builder.setView(this);

        Bundle bundle = new Bundle();
        bundle.putString(ARG_DEFAULT_TEXT, CoreFileUtil.getFileNameNoExtend(file.getName()));
        EntityBase source = file.getSource();
        if (source instanceof BinderFolder) {
            EntityVO folderVO = new BinderFolderVO();
            folderVO.setItemId(source.getId());
            folderVO.setObjectId(source.getObjectId());
            bundle.putParcelable(ARG_ENTITY, Parcels.wrap(folderVO));
        } else if (source instanceof BinderFile) {
            EntityVO fileVO = new BinderFileVO();
            fileVO.setItemId(source.getId());
            fileVO.setObjectId(source.getObjectId());
            if (file.isSignFile()) {
                ((BinderFileVO) fileVO).setSignFile(true);
            }
            bundle.putParcelable(ARG_ENTITY, Parcels.wrap(fileVO));
        }
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "rename_file_dlg");
    }

    /**
     * The presenter remembers the files first. If copying to another binder is allowed, the binder
     * picker opens; otherwise the picker jumps straight to choosing a folder.
     */
    private void startCopy(List<BinderFile> files) {
        if (presenter != null && files != null) {
            presenter.setCopiedFiles(files);

            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putString("action_type", "action_copy");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", ActionEvent.ACTION_COPY_FILE_FROM_FILES_TO);

            if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Move always opens the folder picker directly; the presenter holds the files until a
     * destination is chosen.
     */
    private void startMove(List<BinderFile> files) {
        if (presenter != null && files != null) {
            presenter.setMovedFiles(files);

            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_move_files");
            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", ActionEvent.ACTION_MOVE_FILE_FROM_FILES_TO);
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    /**
     * Copies the fragment arguments, adds the file marked as a sign file, and opens the
     * sign-status screen; the source must be a BinderFile.
     */
    private void openSignFileView(DecoratedFile decoratedFile) {
        BinderFileVO fileVO = new BinderFileVO();
        fileVO.copyFrom((BinderFile) decoratedFile.getSource());
        fileVO.setSignFile(true);
        Bundle args = new Bundle(getArguments());
        args.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SignStatusFragment.class, args);
    }

    /**
     * Null when there are no arguments or no wrapped UserBinderVO, as when the fragment was opened
     * with "binder_id" only.
     */
    private String getSourceBinderId() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo == null) {
            return null;
        }
        return vo.toUserBinder().getBinderId();
    }

    /**
     * Same lookup as getSourceBinderId but returns the whole UserBinder, used to tell whether a
     * copy went to another binder.
     */
    private UserBinder getUserBinder() {
        if (getArguments() != null) {
            UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                return vo.toUserBinder();
            }
        }
        return null;
    }

    /**
     * Only the three tags whose views hold an edit field need the keyboard hidden.
     */
    private void hideKeyboardForDialog(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    /**
     * Without a chat config, or with an expire time of -1 or less, delete is allowed. Otherwise
     * the item's age (now minus created time, in the same units as the expire time) must not
     * exceed it. E.g. expire 600000, created 300000 earlier: allowed; 900000 earlier: denied.
     */
    private boolean isDeleteAllowed(Object object) {
        int expireTime = -1;
        if (chatConfig != null) {
            expireTime = chatConfig.getFileDeleteExpireTime();
        }
        boolean allowed = expireTime <= -1;
        if (allowed) {
            return allowed;
        }
        if (object instanceof DecoratedFile) {
            DecoratedFile file = (DecoratedFile) object;
            return System.currentTimeMillis() - file.getCreatedTime() <= expireTime;
        } else if (object instanceof BinderFile) {
            BinderFile file = (BinderFile) object;
            return System.currentTimeMillis() - file.getCreatedTime() <= expireTime;
        }
        // Reached only for objects that are neither DecoratedFile nor BinderFile, and then returns
        // false since allowed was false.
        return allowed;
    }
}
