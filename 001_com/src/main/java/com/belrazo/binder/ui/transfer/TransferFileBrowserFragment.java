/*
 * Browses a remote file source supplied by the current TransferManager, lists its folders
 * asynchronously and downloads the chosen files. onAttach obtains transferApi and attaches it to
 * the activity, onCreate reads the arguments and registers on the event bus, and onViewCreated
 * starts the first listing at the root directory. Folder navigation, reload and swipe refresh each
 * start a new TransferGetFileListTask, whose callbacks dismiss the progress HUD, fill the top
 * entry and stop the refresh indicator. onUpload starts a TransferDownloadFileTask with rotation
 * locked. On success the result is posted as an ActionEvent and the adaptive UI closes with
 * RESULT_OK; onDestroy unregisters and cancels both tasks.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.FileBrowserAdapters;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.SwipeRefreshFileBrowserFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TransferFileBrowserFragment extends SwipeRefreshFileBrowserFragment<TransferFileItem> implements TransferGetFileListTask.OnGetFileListTaskListener, TransferDownloadFileTask.OnTransferDownloadFileListener {
    private final static String TAG = "d";
    private final String cancelAction = "Cancel";
    /**
     * Starting path for the first listing only; onCreate overwrites it from "arg_root_dir", and
     * later listings use item paths instead.
     */
    private String currentPath = "/";
    private String requestFrom = null;
    private String downloadPath = null;
    /**
     * When true, isSupportedFileType also requires an extension MimeUtil accepts.
     */
    private boolean flattened = false;
    /**
     * Copied into the download task when onUpload starts it, so it must be set before the download
     * begins.
     */
    private boolean showFolders = false;
    /**
     * Holds the latest listing task; onDestroy and the left image button cancel whichever task it
     * references.
     */
    TransferGetFileListTask listTask = null;
    TransferDownloadFileTask downloadTask = null;

    TransferFileAdapter adapter = null;
    TransferAPI transferApi = null;

    /**
     * Like the readers below, returns a default (null, false or "/") when the fragment has no
     * arguments or the key is absent.
     */
    private String getDownloadsArg() {
        if (getArguments() != null && getArguments().containsKey("downloads")) {
            return getArguments().getString("downloads");
        }
        return null;
    }

    private String getRequestFrom() {
        if (getArguments() != null && getArguments().containsKey("REQUEST_FROM")) {
            return getArguments().getString("REQUEST_FROM");
        }
        return null;
    }

    private boolean isFlattened() {
        if (getArguments() != null && getArguments().containsKey("flattened")) {
            return getArguments().getBoolean("flattened");
        }
        return false;
    }

    private String getRootDir() {
        if (getArguments() != null && getArguments().containsKey("arg_root_dir")) {
            return getArguments().getString("arg_root_dir");
        }
        return "/";
    }

    /**
     * Passes a null node, so the first listing is addressed by path alone; reload and listFolder
     * also pass the item's node.
     */
    private void startFileListTask() {
        listTask = new TransferGetFileListTask(transferApi, currentPath, null, this);
        listTask.startTask();
    }

    /**
     * A name with an empty extension is rejected before the supported-type check.
     */
    private boolean hasSupportedExtension(TransferFileItem item) {
        String ext = MimeUtil.getExtension(item.name);
        if (!TextUtils.isEmpty(ext) && MimeUtil.isSupportFiletypeInBelrazoPageResource(ext)) {
            return true;
        }

        return false;
    }

    /**
     * Unwraps the Parceler-wrapped BinderFolderVO argument; returns null when none is stored. The
     * result becomes the target of the ActionEvent sent after a download.
     */
    private BinderFolder getBinderFolder() {
        Bundle args = getArguments();
        BinderFolder binderFolder = null;
        BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(args.getParcelable("BinderFolderVO"));
        if (binderFolderVO != null) {
            binderFolder = binderFolderVO.toBinderFolder();
        }
        return binderFolder;
    }

    public void setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Paired with the unregister in onDestroy.
        BusProvider.getInstance().register(this);
        downloadPath = getDownloadsArg();
        requestFrom = getRequestFrom();
        flattened = isFlattened();
        // Must be set before onViewCreated, which lists this path.
        currentPath = getRootDir();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears Glide requests on rows moving to the scrap heap, so a recycled row does not keep
        // loading the previous item's image.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view == null) {
                    return;
                }
                TransferFileAdapter.ViewHolder holder = (TransferFileAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.imageView != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.imageView);
                }
            }
        });
        startFileListTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLeftButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachTransferApi(activity);
    }

    /**
     * transferApi stays null when no TransferManager is current, and attach is then skipped.
     */
    protected void attachTransferApi(Activity activity) {
        if (TransferManager.getCurrent() != null) {
            transferApi = TransferManager.getCurrent().getAPI(this);
        }
        if (transferApi != null)
            transferApi.attach(activity);
    }

    @Override
    public void onDetach() {
        if (transferApi != null)
            transferApi.detach();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels any listing or download still referenced, because the fragment is going away.
        BusProvider.getInstance().unregister(this);
        if (listTask != null) {
            listTask.cancelTask(true);
        }
        if (downloadTask != null) {
            downloadTask.cancelTask(true);
        }
        super.onDestroy();
    }

    public void logout() {
        TransferManager.getCurrent().logout(this.getActivity());
    }

    /**
     * Re-lists the entry tagged on topAdapter using its path and node. With no tag or a null path
     * it lists "/" with a null node; a tag with path "/Docs" lists "/Docs".
     */
    @Override
    public void reload() {
        adapter.clearSelection();
        String path = "/";
        Object node = null;
        if (topAdapter != null) {
            TransferFileItem item = (TransferFileItem) topAdapter.getTag();
            if (item != null) {
                if (item.path != null) {
                    path = item.path;
                    node = item.node;
                }
            }
        }

        listTask = new TransferGetFileListTask(transferApi, path, node, this);
        listTask.startTask();
    }

    @Override
    protected void onUpload(java.util.List<TransferFileItem> items) {
        // When transferApi is a TransferPassport and checkPassport returns true, it asks for the
        // passport and starts no download.
        if (transferApi instanceof TransferPassport && ((TransferPassport) transferApi).checkPassport()) {
            ((TransferPassport) transferApi).inputPassport();
        } else {
            // Rotation stays locked until onDownloadFileComplete, onDownloadFileFailed or
            // cancelDownload unlocks it.
            AndroidUtils.lockScreenRotation(true, this.getActivity());
            downloadTask = new TransferDownloadFileTask(this.getActivity(), transferApi, downloadPath, items, this, getArguments());
            downloadTask.setShowFolders(showFolders);
            downloadTask.startTask();
        }
    }

    /**
     * Non-downloadable items always fail. Downloadable items pass when not flattened; when
     * flattened they also need a supported extension, so a flattened "a.xyz" fails unless MimeUtil
     * accepts "xyz".
     */
    @Override
    protected boolean isSupportedFileType(TransferFileItem item) {
        if (item.downloadable) {
            if (!flattened) {
                return true;
            } else if (hasSupportedExtension(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isExceededSizeLimit(TransferFileItem item) {
        // 100 MB
        if (item.size > 104857600L)
            return true;

        // An item of exactly 104857600 bytes passes; only larger sizes are rejected.
        return false;
    }

    @Override
    protected void listFolder(TransferFileItem item) {
        adapter.clearSelection();
        // The HUD is dismissed by onGetListCompleted or onGetListFailed.
        MXProgressHUD.show(this.getActivity());
        if (transferApi instanceof TransferPassport) {
            ((TransferPassport) transferApi).checkPassport();
        }
        // Pushes the folder name onto the navigation before listing by the item's own path and
        // node.
        super.navigateTo(item.name);
        listTask = new TransferGetFileListTask(transferApi, item.path, item.node, this);
        listTask.startTask();
    }

    @Override
    protected boolean isFile(TransferFileItem item) {
        return !item.isFolder();
    }

    /**
     * Shows the HUD and pushes the manager's name as the root label, but starts no listing itself.
     * Without a current manager it pops the fragment.
     */
    @Override
    protected void listRootFolder() {
        if (TransferManager.getCurrent() != null) {
            MXProgressHUD.show(this.getActivity());
            super.navigateTo(TransferManager.getCurrent().getName());
        } else {
            UIDevice.popFragment(this.getActivity());
        }
    }

    @Override
    protected FileBrowserAdapters.TopAdapter createAdapter(String label) {
        // Kept in a field because reload, listFolder and the download callbacks use it directly.
        adapter = new TransferFileAdapter(this.getActivity(), transferApi, downloadPath, this);
        adapter.setLabel(label);
        return adapter;
    }

    @Override
    protected void onSignOut() {
        logout();
    }

    @Override
    public void onClick(View v) {
        // Cancels an in-flight listing before the base class handles the left image button.
        if (v.getId() == R.id.btn_left_image && listTask != null) {
            listTask.cancelTask(true);
        }
        super.onClick(v);
    }

    @Override
    protected void checkLeftButton() {
        super.checkLeftButtonWithSignOut(true);
    }

    @Override
    protected int getSignOutRes() {
        return TransferManager.getCurrent().getSignOutNameRes();
    }

    @Override
    public void onGetListCompleted(ArrayList list) {
        MXProgressHUD.dismiss();
        super.fillIntoTopEntry(list);
        super.setRefreshing(false);
    }

    @Override
    public void onGetListFailed(String reason) {
        MXProgressHUD.dismiss();
        // The toast uses the application context, so it is shown even when the fragment is already
        // detached; the steps below need the activity.
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_files));
        if (this.isDetached()) {
            return;
        }
        super.setRefreshing(false);

        // An "INVALID_TOKEN" failure starts a re-login that carries on the download path and
        // request source, then closes the adaptive UI.
        if (reason.equals("INVALID_TOKEN")) {
            TransferManager.getCurrent().reLogin(this.getActivity().getSupportFragmentManager(), this.getActivity(),
                    downloadPath, requestFrom);
            UIDevice.destroyAdaptiveUI(this.getActivity());
        }
    }

    @Override
    public void onDownloadFileComplete(List infos) {
        AndroidUtils.lockScreenRotation(false, this.getActivity());
        // Null infos means nothing to forward, so only the list is refreshed. Otherwise the infos
        // go out as the event tag with REQUEST_FROM in its arguments. The activity closes with
        // RESULT_OK in both cases.
        if (infos == null) {
            ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        } else {
            ActionEvent event = new ActionEvent(getBinderFolder(), 123);
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", requestFrom);
            event.setArguments(args);
            event.setTag(infos);
            BusProvider.getInstance().post(event);
        }
        UIDevice.destroyAdaptiveUIForResult(this.getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    public void onDownloadFileFailed(String reason) {
        AndroidUtils.lockScreenRotation(false, this.getActivity());
        ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        // A reason equal to "Cancel" suppresses the error toast.
        if (!reason.equals(cancelAction)) {
            UIDevice.showToastMessage(this.getActivity(), this.getString(R.string.Download_failed_please_try_again, reason));
        }
    }

    public void cancelDownload() {
        // Does nothing when no download was ever started.
        if (downloadTask != null) {
            downloadTask.setPaused(false);
            downloadTask.cancelTask(true);
            AndroidUtils.lockScreenRotation(false, this.getActivity());
        }
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        super.showDialog(dialog, tag);
    }

    public void hideProgress2() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Swipe refresh re-lists the currently shown entry through reload.
        reload();
    }
}
