/*
 * Shows the details of one page in a flow and turns user actions on it into presenter calls. A
 * context menu offers copy-address, copy-to, share, download and delete. Which of these appear
 * depends on the page content, feature flags, write access and the delete window, and a selected
 * item is routed back by its group id. Share and download are round trips: the fragment asks the
 * presenter, and the FileFlowDetailsView callbacks hand the answer to ShareManager or a download
 * dialog. Deletion carries the file's ids through the confirmation dialog to onClickPositive, and
 * the presenter is nulled in onDestroy.
 */
package com.belrazo.binder.ui.flow.page;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.flow.file.FileFlowFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.util.Log;

import app.chooser.SelectBinderFragment;

import app.binder.share.ChatItem;

import app.flow.checklist.BaseFileFlowPresenter;

import app.folderchooser.SelectFolderFragment;

import java.util.List;

import org.parceler.Parcels;

import app.share.ShareManager;

public class PageFlowDetailsFragment extends AbsFlowDetailsFragment<BaseFileFlowPresenter, BinderPage, PageFlowViewHolder> implements FileFlowDetailsView, PageFlowViewHolder.OnPageFlowItemListener {
    public static final String TAG = FileFlowFragment.class.getSimpleName();

    /**
     * Group id put on every item this fragment adds to the context menu; onContextItemSelected
     * uses it to tell these items apart from other items.
     */
    private static final int CONTEXT_MENU_GROUP_FILE_DETAILS = 20;

    private static final int ENTITY_ID_FILE_DELETE = 1002;
    private static final int ENTITY_ID_FILE_COPY_TO = 1004;
    private static final int ENTITY_ID_PAGE_SHARE = 1005;

    private static final int ENTITY_ID_PAGE_DOWNLOAD = 1006;
    private static final int ENTITY_ID_COPY_ADDRESS = 1007;

    private static final int ENTITY_ID_PAGE_COPY_COMMENT = 1017;
    private static final int ENTITY_ID_PAGE_EDIT_COMMENT = 1018;
    private static final int ENTITY_ID_PAGE_DELETE_COMMENT = 1019;

    /**
     * Value written to the inherited editMode when a page comment is being edited.
     */
    private static final int EDIT_MODE_COMMENT = 4;

    private static final int SHARE_TYPE_PAGES_DETAILS = 1;
    private static final int SHARE_TYPE_SIGNATURE_FILE_DETAILS = 2;
    private static final int SHARE_TYPE_FILE_DETAILS = 3;

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 119;
    /**
     * Bundle key under which showDeleteFileDialog stores the wrapped file ids and onClickPositive
     * reads them back.
     */
    private static final String ARG_FILE_ID_TO_DELETE = "entity";

    /**
     * True when the limit is -1 (no limit) or no more than time milliseconds have passed since the
     * page was created; e.g. with a limit of 60000, a page created 45000 ms ago passes and one
     * created 90000 ms ago fails.
     */
    private boolean isWithinExpireTime(int time) {
        if (time == -1 || System.currentTimeMillis() - baseObject.getCreatedTime() <= time) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches the items added in populateContextMenu by id; any other id falls through and does
     * nothing.
     */
    private void handleContextMenuItem(MenuItem item) {
        BinderPage data = baseObject;
        switch (item.getItemId()) {
            case ENTITY_ID_FILE_DELETE:
                showDeleteFileDialog();
                break;
            case ENTITY_ID_FILE_COPY_TO:
                openCopyPagesDialog();
                break;
            case ENTITY_ID_PAGE_SHARE:
                sharePage();
                break;
            case ENTITY_ID_PAGE_DOWNLOAD:
                downloadPage();
                break;
            case ENTITY_ID_COPY_ADDRESS:
                BinderPageUtil.onCopyAddress(data);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a destination picker for copying this page: the binder chooser when the presenter
     * allows copying to another binder, otherwise the folder chooser with the jump-to-folder flag
     * set. The current binder is offered only when canWrite is true, and getArguments must be
     * non-null for the UserBinderVO forward.
     */
    private void openCopyPagesDialog() {
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binderObject.getUserBinder().getBinderId());
        args.putString("action_type", "action_copy_pages");
        args.putInt("action_id", ActionEvent.ACTION_COPY_PAGE_TO);
        args.putInt("action_module", 3);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canWrite());
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        // support to copy page to other binder
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(),
                    args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(),
                    args, SelectFolderFragment.TAG);
        }
    }

    private void sharePage() {
        if (mPresenter != null) {
            mPresenter.sharePage(baseObject);
        }
    }

    /**
     * Below Android R, when AndroidUtils.checkSelfPermission returns true, storage permission is
     * requested and onRequestPermissionsResult calls this again on grant; from R on no request is
     * made. DownloadUtils chooses between the resource and page callbacks, and both ask the
     * presenter for a download URL, which arrives in onRequestDownloadUrlSuccess.
     */
    private void downloadPage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            if (baseObject != null) {
                DownloadUtils.downloadByPage(getActivity(), mPresenter, baseObject,
                        new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadResource(String download_env, BinderResource download_result) {
                                if (mPresenter != null) {
                                    mPresenter.requestDownloadUrl(download_env, download_result);
                                }
                            }

                            @Override
                            public void onDownloadPages(String download_env, List<BinderPage> download_result, boolean annotations) {
                                if (mPresenter != null) {
                                    mPresenter.requestDownloadUrl(download_env, download_result, annotations);
                                }
                            }
                        });
            }
        }
    }

    private void showDeleteFileDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        // Only the file's item id and object id travel with the dialog; when the page has no file
        // no extras are attached.
        BinderPage data = baseObject;
        BinderFile file = data.getFile();
        if (file != null) {
            Bundle bundle = new Bundle();
            BinderFileVO entity = new BinderFileVO();
            entity.setItemId(file.getId());
            entity.setObjectId(file.getObjectId());
            bundle.putParcelable(ARG_FILE_ID_TO_DELETE, Parcels.wrap(entity));
            builder.setExtras(bundle);
        }
        // This tag must match the one onClickPositive checks to recognise the delete dialog.
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The casts in deleteReply and updateComment rely on this returning a
     * PageFlowDetailsPresenter.
     */
    @Override
    protected BaseFileFlowPresenter createPresenter() {
        return new PageFlowDetailsPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told the view is gone but kept until onDestroy.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleaned up and nulled here, which is why the presenter callbacks check mPresenter before
        // use.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @NonNull
    @Override
    protected PageFlowViewHolder createViewHolder() {
        // Inflated with no parent and not attached; the fragment is passed to the holder as two
        // listeners and also set as its item listener.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        PageFlowViewHolder viewHolder = new PageFlowViewHolder(getContext(), view, this, this);
        viewHolder.setInfoVisible(shouldShowBaseInfo());
        viewHolder.setItemListener(this);
        return viewHolder;
    }

    /**
     * The page opens in the binder of currentFlow, not of the passed flow, which is only checked
     * for null; the BinderObject carries just its object id.
     */
    @Override
    public void onThumbnailClick(View target, BinderFlow flow, BinderPage page) {
        if (flow != null) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(currentFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), binder, page);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton button, boolean isChecked) {
        setTodoEnabled(isChecked);
    }

    /**
     * Each entry has its own gate: copy-address needs a geolocation address, share needs the
     * presenter's share option, download needs album saving, the download feature and no address,
     * and delete follows the rules below.
     */
    @Override
    protected void populateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        BinderPage data = baseObject;
        boolean result = BinderPageUtil.canSaveToAlbum(data);
        // add the menu to copy the geolocation address
        String address = BinderPageUtil.getGeoLocationAddress(data);
        if (!TextUtils.isEmpty(address)) {
            menu.add(CONTEXT_MENU_GROUP_FILE_DETAILS, ENTITY_ID_COPY_ADDRESS, 0, getString(R.string.copy_address));
        }
        menu.add(CONTEXT_MENU_GROUP_FILE_DETAILS, ENTITY_ID_FILE_COPY_TO, 0, getString(R.string.Copy_to));
        if (mPresenter != null && mPresenter.hasShareOption()) {
            menu.add(CONTEXT_MENU_GROUP_FILE_DETAILS, ENTITY_ID_PAGE_SHARE, 0, getString(R.string.Share));
        }
        // A page with a geolocation address therefore gets copy-address but never download.
        if (result && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address)) {
            menu.add(CONTEXT_MENU_GROUP_FILE_DETAILS, ENTITY_ID_PAGE_DOWNLOAD, 0, getString(R.string.Download));
        }
        //disable the delete option if it is not within the expired time
        // The binder's chat config sets the file delete window; without one there is no limit
        // (-1), as for attachments in AbsFlowDetailsFragment.
        if (canWrite() && isWithinExpireTime(chatConfig != null ? chatConfig.getFileDeleteExpireTime() : -1)) {
            // When the owner has a delegate, only the delegate or the owner may delete; otherwise
            // write access and the time window are enough.
            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                    menu.add(CONTEXT_MENU_GROUP_FILE_DETAILS, ENTITY_ID_FILE_DELETE, 0, getString(R.string.Delete));
                }
            } else {
                menu.add(CONTEXT_MENU_GROUP_FILE_DETAILS, ENTITY_ID_FILE_DELETE, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    protected void initHeaderViews(View view) {
        super.initHeaderViews(view);
        if (showHalf) {
            viewHolder.hideTodoOption();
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
            actionBar.setVisibility((canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null && !shouldShowBaseInfo()) {
            actionBar.setVisibility((canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups, and these too after handling, are still passed to the base
        // class.
        if (item.getGroupId() == CONTEXT_MENU_GROUP_FILE_DETAILS) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String resourceID, String objectID, String url) {
        // The presenter gets the result first; only when it does not handle it is the shared
        // ShareManager cancelled, set up for this file and shown. The cast requires the presenter
        // to implement PageElementsDataProvider.
        if (mPresenter != null && !mPresenter.handleShareResource(resourceID, objectID, url)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(file);
            if (file instanceof SignatureFile) {
                //disable the download or annotation for signature file
                ShareManager.getInstance().showShareOptions(true, false, resourceID, SHARE_TYPE_SIGNATURE_FILE_DETAILS);
            } else {
                // The annotation option is offered only when BinderFileUtil finds annotations on
                // the file.
                ShareManager.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations(mPresenter, file), resourceID, SHARE_TYPE_FILE_DETAILS);
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String msg) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, msg)) {
            // The toast appears only when the presenter did not handle the failure itself.
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String resourceID, String objectID, String url) {
        if (mPresenter != null && !mPresenter.handleShareResource(resourceID, objectID, url)) {
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(page);
            // Annotations count as present when the page has at least one element; e.g. a page
            // with zero elements turns the annotation option off.
            boolean hasAnnotation = ((PageElementsDataProvider) mPresenter).getPageElements(page).size() > 0;
            ShareManager.getInstance().showShareOptions(true,
                    hasAnnotation,
                    resourceID,
                    SHARE_TYPE_PAGES_DETAILS);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String msg) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, msg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted first result retries the download; a denial or an empty result array
        // leaves it undone.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadPage();
            }
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String filePath) {
        if (mPresenter != null) {
            // Cancelling the dialog stops the presenter's download, provided the presenter still
            // exists.
            MXDownloadDialog downloadDialog = new MXDownloadDialog(getActivity(), new MXDownloadDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    if (mPresenter != null) {
                        mPresenter.cancelDownload();
                    }
                }
            });
            // The target folder is the public Downloads directory, and filePath from the presenter
            // is passed along unchanged.
            mPresenter.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), filePath, downloadDialog);
            downloadDialog.showDialog(false);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String reason) {
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // The cast assumes the alert fragment is a DialogFragment; the tag selects the delete
        // dialog, and other dialogs go to the base class.
        DialogFragment dialog = (DialogFragment) fragment;
        if ("delete_file_dlg".equals(dialog.getTag())) {
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                Object entity = Parcels.unwrap(bundle.getParcelable(ARG_FILE_ID_TO_DELETE));
                if (entity instanceof BinderFileVO) {
                    // Rebuilt from the two ids carried by the dialog, so the presenter receives a
                    // BinderFile holding only id and object id.
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) entity).getItemId());
                    file.setObjectId(((BinderFileVO) entity).getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
        } else {
            super.onClickPositive(fragment);
        }
    }

    @Override
    protected void onExtraContextMenuItem(MenuItem item, ChatItem msg) {
        // The comment acted on is the page comment of the message's feed.
        BinderComment comment = msg.getFeed().getPageComment();
        switch (item.getItemId()) {
            case ENTITY_ID_PAGE_COPY_COMMENT: {
                String text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            }
            case ENTITY_ID_PAGE_EDIT_COMMENT: {
                // The feed and comment are stored before enterEditMode so that submitEdit can
                // later update that same feed.
                editingFeed = msg.getFeed();
                editingComment = comment;
                super.editMode = EDIT_MODE_COMMENT;
                enterEditMode();
                break;
            }
            case ENTITY_ID_PAGE_DELETE_COMMENT: {
                // The flag decides whether the user confirms in a dialog first or the reply is
                // deleted at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(msg.getFeed());
                } else {
                    deleteReply(msg.getFeed());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void deleteReply(BinderFeed feed) {
        ((PageFlowDetailsPresenter) mPresenter).deletePageComment(feed);
    }

    @Override
    protected void submitEdit() {
        // Nothing is submitted while there is no input view.
        if (messageInput == null) {
            return;
        }
        String message = this.messageInput.getText().toString();
        updateComment(message);
    }

    /**
     * Sends the new text with the user ids mentioned in it, then clears editingFeed so a later
     * edit has to set it again.
     */
    public void updateComment(String message) {
        ((PageFlowDetailsPresenter) mPresenter).updatePageComment(editingFeed, message, getMentionedUserIds(message));
        editingFeed = null;
    }

    @Override
    protected void hideTodoViews() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (showHalf) {
                if (todoTitleView != null) {
                    todoTitleView.setVisibility((mPresenter != null && mPresenter.hasTodo()) ? View.VISIBLE : View.GONE);
                }

                if (todoSwitch != null) {
                    todoSwitch.setVisibility((mPresenter != null && mPresenter.hasTodo()) ? View.VISIBLE : View.GONE);
                    todoSwitch.setEnabled(isEditable());
                    if (currentFlow != null) {
                        todoSwitch.setChecked(currentFlow.hasTodoFlag());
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
            viewHolder.hideTodoOption();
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
        // The full toolbar is used only when base info is shown; otherwise the action bar is
        // reset.
        if (shouldShowBaseInfo()) {
            super.setupToolbar();
        } else {
            actionBar.reset();
        }
    }

}
