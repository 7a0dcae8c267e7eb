package com.belrazo.binder.ui.flow.file;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.util.Log;

import app.chooser.SelectBinderFragment;
import app.flow.checklist.BaseFileFlowPresenter;
import app.fileflow.FileFlowDetailsPresenter;
import app.folderchooser.SelectFolderFragment;
import app.share.ShareManager;

import org.parceler.Parcels;

import java.util.List;

public class FileFlowFragment extends AbsFlowDetailsFragment<BaseFileFlowPresenter, BinderFile, FileFlowViewHolder> implements FileFlowDetailsView, FileFlowViewHolder.OnFileFlowItemListener {
    public static final String TAG = "a";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFileFlowPresenter createPresenter() {
        // shareFile casts mPresenter back to FileFlowDetailsPresenter, and the share callbacks
        // cast it to PageElementsDataProvider. A different presenter returned here would have to
        // support both casts.
        return new FileFlowDetailsPresenter();
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned,
     * but before any saved state has been restored in to the view. This gives
     * subclasses a chance to initialize themselves once they know their view
     * hierarchy has been completely created.
     *
     * @param view               The View returned by
     *                           #onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called when the view previously created by #onCreateView has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after #onStop() and before #onDestroy().  It is called
     * <em>regardless</em> of whether #onCreateView returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When the view goes away the presenter is only told about it and is kept. Cleanup and
        // nulling happen in onDestroy, which is why every later handler checks mPresenter for null
        // first.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    protected FileFlowViewHolder createViewHolder() {
        // The layout is inflated with no parent because the holder owns the view. This fragment is
        // passed both as constructor listeners and through the setter.
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        FileFlowViewHolder viewHolder = new FileFlowViewHolder(getContext(), infoView, this, this);
        viewHolder.setFileInfoEnabled(shouldShowBaseInfo());
        viewHolder.setOnFileFlowItemListener(this);
        return viewHolder;
    }

    /**
     * implement context menu for each item
     *
     * @param menu     the context menu being built
     * @param v        the view for which the context menu is being built
     * @param menuInfo extra information about the item for which the context menu should be shown
     */
    @Override
    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean saveToAlbum = false;
        BinderFile file = baseObject;
        // Only the first page is checked for a geo location. The result is null when the file has
        // no pages, and BinderPageUtil then receives null.
        List<BinderPage> pages = file.getPages();
        saveToAlbum = BinderPageUtil.canSaveToAlbum(pages);
        BinderPage mediaPage = null;
        if (pages != null && !pages.isEmpty()) {
            mediaPage = pages.get(0);
        }
        String loc = BinderPageUtil.getGeoLocationAddress(mediaPage);
        // A non-empty address marks a geo location page. It adds Copy address and, further down,
        // suppresses Download.
        if (!TextUtils.isEmpty(loc)) {
            // add copy address option for the geo location page
            menu.add(20, 1007, Menu.NONE, getString(R.string.copy_address));
        }

        // Group 20 is what onContextItemSelected filters on. The item ids 1002 to 1007 must match
        // the cases in onContextItemClicked, or the choice is ignored.
        menu.add(20, 1004, Menu.NONE, getString(R.string.Copy_to));
        boolean hasShareOption = mPresenter != null && mPresenter.hasShareOption();
        if (hasShareOption) {
            menu.add(20, 1005, Menu.NONE, getString(R.string.Share));
        }
        // Download needs three things: pages that can be saved to the album, the download feature
        // enabled, and a page that is not a geo location page.
        if (saveToAlbum && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(loc)) {
            // only for the non-geo location pages
            menu.add(20, 1006, Menu.NONE, getString(R.string.Download));
        }

        // Without chatConfig, -1 is passed, which isWithinExpireTime treats as no limit. For
        // example, a limit of 60000 with a file created 90000 ms ago fails the check, so Delete is
        // left out.
        if (canWrite() && isWithinExpireTime(chatConfig != null ? chatConfig.getFileDeleteExpireTime() : -1)) {
            menu.add(20, 1002, Menu.NONE, getString(R.string.Delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Items from other groups are left to the superclass. Super is still called for every
        // item, and its return value is what gets returned.
        if (groupId == 20) {
            onContextItemClicked(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String ableUrl, String reviewable, String signable) {
        // The presenter gets the first chance to handle the link. The share sheet is built only
        // when it returns false. The shared ShareManager instance is cancelled before it is set up
        // again, so a previous share does not keep its target or activity.
        if (mPresenter != null && !mPresenter.handleShareResource(ableUrl, reviewable, signable)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(file);
            // Signature files always offer the sheet without annotation content. Other files ask
            // BinderFileUtil whether annotations exist. Each case passes its own last argument,
            // and the page variant below passes 1.
            if (file instanceof SignatureFile) {
                ShareManager.getInstance().showShareOptions(true, false, ableUrl, 2);
            } else {
                boolean hasPageElements = BinderFileUtil.hasAnnotations(this.mPresenter, file);
                ShareManager.getInstance().showShareOptions(true, hasPageElements, ableUrl, 3);
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int requestId, String message) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(requestId, message)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String ableUrl, String reviewable, String signable) {
        if (mPresenter != null && !mPresenter.handleShareResource(ableUrl, reviewable, signable)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(page);
            PageElementsDataProvider dataProvider = (PageElementsDataProvider) this.mPresenter;
            // A page counts as having annotations when the presenter reports one or more page
            // elements for it.
            List<?> pageElements = dataProvider.getPageElements(page);
            ShareManager.getInstance().showShareOptions(true, pageElements.size() > 0, ableUrl, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int requestId, String message) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(requestId, message)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 119 is the request code used in downloadFile. The download is retried only when the
        // first permission is granted; a denial or an empty result does nothing.
        if (requestCode == 119) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                downloadFile();
            }
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String signedUrl, String fileName) {
        if (mPresenter == null) {
            return;
        }
        // Cancelling the progress dialog cancels the presenter's download, unless the presenter
        // has already been released.
        MXDownloadDialog dialog = new MXDownloadDialog(getActivity(), new MXDownloadDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                if (mPresenter != null) {
                    mPresenter.cancelDownload();
                }
            }
        });
        // The file is saved into the public Downloads directory. The dialog is passed to the
        // presenter and shown only after the download has been started.
        mPresenter.download(signedUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), fileName, dialog);
        dialog.showDialog(false);
    }

    @Override
    public void onRequestDownloadUrlFailed(int requestId, String message) {

    }

    /**
     * This will be called when a dialog's positive button is pressed.
     *
     * @param dialogFragment the dialog fragment
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        DialogFragment dialog = (DialogFragment) dialogFragment;
        // The tag matches the one given in showDeleteFileDialog. A BinderFile with only the id and
        // object id is rebuilt from the wrapped BinderFileVO, which is all deleteFile is given.
        // Every other dialog falls through to the superclass.
        if ("delete_file_dlg".equals(dialog.getTag())) {
            Bundle arg = dialog.getArguments();
            if (arg != null) {
                Parcelable filePar = arg.getParcelable("entity");
                Object object = Parcels.unwrap(filePar);
                if (object instanceof BinderFileVO) {
                    BinderFileVO fileVO = (BinderFileVO) object;
                    BinderFile file = new BinderFile();
                    file.setId(fileVO.getItemId());
                    file.setObjectId(fileVO.getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
        } else {
            super.onClickPositive(dialogFragment);
        }
    }

    @Override
    protected void hideTodoViews() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (showHalf) {
                if (todoTitleView != null) {
                    todoTitleView.setVisibility(mPresenter != null && mPresenter.hasTodo() ? View.VISIBLE : View.GONE);
                }
                if (todoSwitch != null) {
                    todoSwitch.setVisibility(mPresenter != null && mPresenter.hasTodo() ? View.VISIBLE : View.GONE);
                    todoSwitch.setEnabled(isEditable());
                    if (currentFlow != null) {
                        ((CompoundButton) todoSwitch).setChecked(currentFlow.hasTodoFlag());
                    }
                }
                if (actionBar != null && !shouldShowBaseInfo()) {
                    actionBar.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
                }
            } else if (currentFlow != null) {
                // The bar is set up before the flow has loaded; the switch follows it once it has.
                viewHolder.setTodoChecked(currentFlow.hasTodoFlag());
            }
        } else {
            viewHolder.showLineOnly();
            if (todoTitleView != null) {
                todoTitleView.setVisibility(View.GONE);
            }
            if (todoSwitch != null) {
                todoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupToolbar() {
        // The full toolbar is built only when base info is shown. Otherwise the action bar is just
        // reset.
        if (shouldShowBaseInfo()) {
            super.setupToolbar();
        } else {
            actionBar.reset();
        }

    }

    // FileFlowViewHolder's listener
    @Override
    public void onThumbnailClick(View view, BinderFlow fileFlow, BinderFile file) {
        // A null flow means nothing happens. The binder id comes from currentFlow, not from the
        // fileFlow argument, and the BinderObject carries only that id.
        if (fileFlow != null) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(currentFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), binder, file);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        setTodoEnabled(isChecked);
    }

    @Override
    protected void initHeaderViews(View actionBar) {
        super.initHeaderViews(actionBar);
        if (this.showHalf) {
            viewHolder.showLineOnly();
        } else {
            if (todoTitleView != null) {
                todoTitleView.setVisibility(View.GONE);
            }
            if (todoSwitch != null) {
                todoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();
        if (actionBar != null && !shouldShowBaseInfo()) {
            actionBar.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null && !shouldShowBaseInfo()) {
            actionBar.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Check if it's in the time window to show deletion option
     *
     * @param maxTime the max time window in ms defined by app
     * @return true available to show the option
     */
    private boolean isWithinExpireTime(int maxTime) {
        // -1 is the sentinel for "no time limit", so the delete option is always allowed then.
        if (maxTime == -1) {
            return true;
        }

        // The check compares elapsed milliseconds since creation with maxTime and is inclusive.
        // For example, a file created exactly maxTime ms ago still qualifies.
        long calMax = System.currentTimeMillis() - baseObject.getCreatedTime();
        return calMax <= maxTime;
    }

    private void onContextItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case 1004:
                showCopyToBinderPicker();
                break;
            case 1007:
                // The address source is the first page, chosen the same way as in
                // populateContextMenu, so the copied address is the one that made the item appear.
                BinderFile file = baseObject;
                List<BinderPage> pages = file.getPages();
                BinderPage mediaPage = null;
                if (pages != null && !pages.isEmpty()) {
                    mediaPage = pages.get(0);
                }
                BinderPageUtil.onCopyAddress(mediaPage);
                break;
            case 1005:
                shareFile();
                break;
            case 1002:
                showDeleteFileDialog();
                break;
            case 1006:
                downloadFile();
                break;
        }
    }

    private void showCopyToBinderPicker() {
        Bundle bundle = new Bundle();
        // The pickers read these keys. The current binder is offered only when the user can write
        // here. The fragment's own arguments must contain "UserBinderVO", since getArguments is
        // dereferenced without a check.
        bundle.putString("sourceBoardId",
                binderObject.getUserBinder().getBinderId());
        bundle.putString("action_type",
                "action_copy_feed_resource");
        bundle.putInt("action_id",
                ActionEvent.ACTION_COPY_FEED_RESOURCE_TO);
        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", canWrite());
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        // Show the binder picker when copying to another binder is allowed, otherwise go straight to the folder picker.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            // This flag sends the user straight to folder selection when copying to another binder
            // isn't allowed.
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    private void shareFile() {
        if (mPresenter != null) {
            // Sharing fetches the file's public link; the answer arrives in
            // onResourcePublicViewUrlRequestSuccess.
            ((FileFlowDetailsPresenter) mPresenter).requestPublicView(baseObject);
        }
    }

    private void downloadFile() {
        // Below Android R, when AndroidUtils.checkSelfPermission returns true, the write
        // permission is requested with code 119 and the method returns. onRequestPermissionsResult
        // calls it again once the permission is granted.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestPermissions(new String[]{perm}, 119);
            return;
        }

        if (baseObject != null){
            // DownloadUtils decides whether the file is fetched as a resource or as pages. Both
            // callbacks only forward to requestDownloadUrl, guarded in case the presenter was
            // released in the meantime.
            DownloadUtils.downloadByFile(getActivity(), mPresenter, baseObject, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String type, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(type, resource);
                    }
                }

                @Override
                public void onDownloadPages(String type, List<BinderPage> pages, boolean trancoding){
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(type, pages, trancoding);
                    }
                }
            });
        }
    }

    private void showDeleteFileDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        // This fragment is the button listener, so a press on Delete reaches onClickPositive here.
        builder.setPositiveButton(R.string.Delete, FileFlowFragment.this);
        builder.setNegativeButton(R.string.Cancel, FileFlowFragment.this);
        BinderFile file = baseObject;
        // Only the id and object id are wrapped with Parceler under "entity". If baseObject is
        // null no extras are set, and onClickPositive finds no file to delete.
        if (file != null) {
            Bundle bundle = new Bundle();
            EntityVO fileVO = new BinderFileVO();
            ((BinderFileVO) fileVO).setItemId(file.getId());
            ((BinderFileVO) fileVO).setObjectId(file.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(fileVO));
            builder.setExtras(bundle);
        }
        // "delete_file_dlg" is the tag onClickPositive uses to tell this dialog apart from the
        // dialogs the superclass handles.
        super.showDialog(builder.create(), "delete_file_dlg");
    }

}
