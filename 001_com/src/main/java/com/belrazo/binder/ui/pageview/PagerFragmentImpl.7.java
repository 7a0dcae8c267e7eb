package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import app.chooser.SelectBinderFragment;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files2.FileInfoFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeReorderFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import app.folderchooser.SelectFolderFragment;
import java.util.List;
import org.parceler.Parcels;
import app.share.ShareManager;
import app.signing.SignStatusFragment;

/**
 * Pager screen for binder pages and files. It drives page menus, the signing flow, downloads,
 * dialogs, screen-clip recording and the camera overlays through the presenter and the primary
 * page fragment.
 */
public class PagerFragmentImpl extends AbstractPageViewFragment
        implements OnActionPanelListener, ActionPanelCallback,
        it.sephiroth.android.library.widget.a_2.d_2, PagerView,
        BelrazoClipClient.OnRecordListener, ChooseFieldDialogFragment.ChooseFieldListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener,
        CalriZoLayer.CalriZoDragListener {

    private static final String TAG = "PageView";

    /**
     * Request codes must stay distinct so each permission or activity result can be matched to the
     * action that asked for it.
     */
    private static final int REQUEST_RECORD_AUDIO = 104;
    private static final int REQUEST_WRITE_STORAGE = 119;
    private static final int REQUEST_ACCESS_CAMERA = 110;
    private static final int REQUEST_FULLSCREEN_CLIP = 129;

    /**
     * Bound to the looper of the thread that builds the fragment; posted work runs after the
     * current callback has returned.
     */
    final Handler handler = new Handler();

    PageDetailActionPanel actionPanel;

    private void showSigneeReorderDialog() {
        List assigneeList = presenter.getAssigneeList();
        if (assigneeList != null) {
            // With zero or one assignee there is no order to choose, so the reorder dialog is
            // skipped and the assignment is confirmed directly.
            if (assigneeList.size() <= 1) {
                confirmAssignFieldDone();
            } else {
                FragmentManager fm = getChildFragmentManager();
                SigneeReorderFragment f = new SigneeReorderFragment();
                f.setAssignees(assigneeList);
                f.setReorderListener(new SigneeReorderFragment.ReorderListener() {
                    @Override
                    public void onReorderDone(List resultAssignees) {
                        // The dialog reports back later, so the presenter is checked again before
                        // use.
                        if (presenter != null) {
                            presenter.reorderSignees(resultAssignees);
                        }
                    }
                });
                f.show(fm, "signee_reorder_dialog");
            }
        }
    }

    private void showSubmitConfirm() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit), R.string.Submit, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // When offline, nothing is submitted; a second network check is posted to
                        // run after this callback returns.
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                            return;
                        }
                        if (presenter != null) {
                            // A page submits its parent file and a file submits itself; any other
                            // entity type does nothing.
                            EntityBase page = getPrimaryFragment().getPage();
                            if (page instanceof BinderPage) {
                                presenter.onSignConfirm(((BinderPage) page).getFile());
                            } else if (page instanceof BinderFile) {
                                presenter.onSignConfirm(((BinderFile) page));
                            }

                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    private void jumpToSignElement(final BinderSignatureElement element) {
        BinderPage page = presenter.getPageByElement(element);
        // getPageByElement must return a page here; a null result would fail on equals.
        if (!page.equals(getCurrentPage())) {
            // Clear the old selection before leaving the page so it does not stay selected there.
            getPrimaryFragment().doneSelectedElement();
            pager.jumpTo(page);
            // select the element after the pager has jumped to the page
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs one message later, once the pager has switched, so the primary fragment
                    // is the target page.
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            // Same page: no jump is needed, so the element is selected at once.
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }
    }

    private void updatePageTitle(EntityBase page) {
        String fileName = null;

        if (page instanceof BinderPage) {
            BinderFile file = ((BinderPage) page).getFile();
            if (file != null) {
                fileName = file.getName();
            }
        } else if (page instanceof BinderFile) {
            fileName = ((BinderFile) page).getName();
        }

        // The panel is cast to PageDetailPanel, so only that type may be assigned to actionPanel
        // here.
        if (actionPanel != null) {
            if (!TextUtils.isEmpty(fileName)) {
                ((PageDetailPanel) actionPanel).setPageTitle(fileName);
            } else {
                ((PageDetailPanel) actionPanel).setPageTitle("");
            }
        }
        if (pageTitleView != null) {
            // A page without a file, or a file without a name, shows an empty title rather than
            // keeping the old one.
            pageTitleView.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        }
    }

    private void setActionPanelVisible(boolean visible) {
        if (actionPanel != null) {
            actionPanel.onAnnotationChanged(visible);
        }
    }

    private PagerPresenter presenter;
    private boolean clipEnabled = false;
    private BelrazoClipClient clipClient;
    private RecordService recordService;
    private TextView pageTitleView;

    private CameraView cameraView = null;
    private boolean cameraEnabled = false;
    private int cameraId;

    private void startFullscreenCamera() {
        // Check the camera permission and start the camera
        if (!AndroidUtils.checkSelfPermission(getContext(), Manifest.permission.CAMERA)) {
            // A false result from checkSelfPermission is treated as granted here; a true result
            // leads to the request below.
            Log.i(TAG, "startFullscreenCamera: CAMERA permission is granted.");
            // cameraEnabled picks full screen over the floating camera; both use the same
            // cameraId.
            if (cameraEnabled) {
                // start the full screen camera
                startFullScreenCamera(cameraId);
            } else {
                // start the floating camera
                startFloatingCamera(cameraId);
            }
        } else {
            Log.i(TAG, "startFullscreenCamera: request CAMERA permission.");
            // Nothing starts in this call; the system reports the answer with
            // REQUEST_ACCESS_CAMERA as its request code.
            super.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_ACCESS_CAMERA);
        }
    }

    private boolean hasGeoLocation(BinderPage page) {
        return !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(page));
    }

    // menu actions on the signature file being signed
    private void handleSignMenuAction(int menuId) {
        // Unlisted ids are ignored. Ids shared with onPageMenuAction (-10, 0, 4, 5, 11) act on the
        // sign file instead of the current page.
        switch (menuId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                sharePageOrFile(presenter.getCurrentSignFile());
                break;
            case 4:
                showDeleteDialog(presenter.getCurrentSignFile());
                break;
            case 5:
                showRenameDialog(presenter.getCurrentSignFile());
                break;
            case 11:
                downloadCurrentPage();
                break;
            case 12:
                BinderFileVO vo = new BinderFileVO();
                vo.copyFrom(presenter.getCurrentSignFile());
                vo.setSignFile(true);
                // Starts from a copy of this fragment's arguments, so the status screen gets the
                // same keys plus the file and binder value objects.
                Bundle launchArgs = new Bundle(getArguments());
                launchArgs.putParcelable("BinderFileVO", Parcels.wrap(vo));
                UserBinderVO userBinder = new UserBinderVO();
                userBinder.copyFrom(binder.getUserBinder());
                launchArgs.putParcelable("UserBinderVO", Parcels.wrap(userBinder));
                UIDevice.showAdaptiveUI(getContext(),
                        Navigator.getActivity(8),
                        SignStatusFragment.class,
                        launchArgs);
                break;
            default:
                break;
        }
    }

    private void onPageMenuAction(int menuId) {
        // Unlisted ids are ignored.
        switch (menuId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                sharePageOrFile(getCurrentPage());
                break;
            case 1:
                // A page copies its parent file. If there is no file, copyFileToBinder returns
                // without doing anything.
                BinderFile srcFile = null;
                EntityBase page = getCurrentPage();
                if (page instanceof BinderPage) {
                    srcFile = ((BinderPage) page).getFile();
                } else if (page instanceof BinderFile) {
                    srcFile = (BinderFile) page;
                }
                copyFileToBinder(srcFile);
                break;
            case 2:
                // Only pages can be rotated; a file target is ignored.
                page = getCurrentPage();
                if (page instanceof BinderPage) {
                    rotateCurrentPage((BinderPage) page);
                }
                break;
            case 3:
                openPageEditor(getCurrentPage());
                break;
            case 4:
                showDeleteDialog(getCurrentPage());
                break;
            case 5:
                showRenameDialog(getCurrentPage());
                break;
            case 8:
                showOriginalPage();
                break;
            case 9:
                showAddToDoDialog(getCurrentPage());
                break;
            case 10:
                // The cast requires the current item to be a BinderPage when this id is offered.
                BinderPageUtil.onCopyAddress((BinderPage) getCurrentPage());
                break;
            case 11:
                downloadCurrentPage();
                break;
            default:
                break;
        }
    }

    private void openCurrentFileInfo() {
        EntityBase pageOrFile;
        // At sign stage 3 the info screen shows the sign file rather than the visible page.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            pageOrFile = presenter.getCurrentSignFile();
        } else {
            pageOrFile = getCurrentPage();
        }
        if (pageOrFile != null) {
            Bundle args = new Bundle();
            BinderFile file = null;
            if (pageOrFile instanceof BinderFile) {
                file = (BinderFile) pageOrFile;
            } else if (pageOrFile instanceof BinderPage) {
                file = ((BinderPage) pageOrFile).getFile();
            }
            if (file != null) {
                BinderFileVO vo = new BinderFileVO();
                // The flag follows pageOrFile, so it is set only when the entity itself is a
                // SignatureFile, not a page inside one.
                vo.setSignFile(pageOrFile instanceof SignatureFile);
                vo.copyFrom(file);
                args.putParcelable("vo", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
            }
        } else {
            Log.w(TAG, "openCurrentFileInfo: invalid file!");
        }
    }

    private void sharePageOrFile(EntityBase page) {
        if (presenter != null) {
            if (page instanceof BinderPage) {
                BinderPage binderPage = (BinderPage) page;
                // A page that belongs to a file shares the whole file; only a page without a file
                // is shared on its own.
                if (binderPage.getFile() != null) {
                    presenter.shareFile(binderPage.getFile());
                } else {
                    presenter.sharePage(binderPage);
                }
            } else if (page instanceof BinderFile) {
                presenter.shareFile((BinderFile) page);
            }
        }
    }

    private void rotateCurrentPage(BinderPage page) {
        if (presenter != null) {
            presenter.rotatePage(page);
        }
    }

    private void openPageEditor(EntityBase pageOrFile) {
        // Cancel any earlier session before swapping provider, activity and target;
        // showSaveOptions must come last, after all three are set.
        ShareManager.getInstance().cancel();
        // The presenter must also implement PageElementsDataProvider, or this cast fails.
        ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        ShareManager.getInstance().setActivity(getActivity());
        ShareManager.getInstance().setTarget(pageOrFile);
        ShareManager.getInstance().showSaveOptions();
    }

    private void downloadCurrentPage() {
        // check file permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        } else {
            EntityBase target = getCurrentPage();
            // At sign stage 3 the sign file is downloaded instead of the visible page.
            if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                target = presenter.getCurrentSignFile();
            }
            // instanceof already rejects null. Pages and files use different download paths, and
            // at most one of the two branches runs.
            if (target != null && target instanceof BinderPage) {
                DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) target, new DownloadUtils.OnDownloadCallback() {
                    @Override
                    public void onDownloadResource(String mimeType, BinderResource target) {
                        // The download URL is requested after a user choice, so the presenter may
                        // already be gone.
                        if (presenter != null) {
                            presenter.requestDownloadUrl(mimeType, target);
                        }
                    }

                    @Override
                    public void onDownloadPages(String mimeType, List pages, boolean isPdf) {
                        if (presenter != null) {
                            presenter.requestDownloadUrl(mimeType, pages, isPdf);
                        }
                    }
                });
            }
            if (target != null && target instanceof BinderFile) {
                DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, (BinderFile) target, new DownloadUtils.OnDownloadCallback() {
                    @Override
                    public void onDownloadResource(String mimeType, BinderResource target) {
                        if (presenter != null) {
                            presenter.requestDownloadUrl(mimeType, target);
                        }
                    }

                    @Override
                    public void onDownloadPages(String mimeType, List pages, boolean isPdf) {
                        if (presenter != null) {
                            presenter.requestDownloadUrl(mimeType, pages, isPdf);
                        }
                    }
                });
            }
        }
    }

    private void showRenameDialog(EntityBase entity) {
        // The positive button reports to this fragment; Cancel has no listener and just closes.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));

        BinderFile file = null;
        Bundle args = new Bundle();

        if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
        }

        // A page inside a file renames the file. A page without a file renames the page itself, so
        // entity must not be null on that path.
        if (file != null) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            fileVO.setSignFile(file instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(fileVO));
        } else {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setItemId(entity.getId());
            pageVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(pageVO));
        }

        String defaultText = BinderPageUtil.getPageName(entity);
        // The file name without its extension is the preset text. Without a name, the text is
        // built from the position, which is zero-based: position 2 gives page number 3.
        if (!TextUtils.isEmpty(defaultText)) {
            defaultText = CoreFileUtil.getFileNameNoExtend(defaultText);
            args.putString("defaultText", defaultText);
        } else {
            int position = getPagePosition(entity);
            // -1 means the page is not in the pager; the dialog then opens with no preset text.
            if (position != -1) {
                defaultText = ApplicationDelegate.getString(R.string.Page, position + 1);
                args.putString("defaultText", defaultText);
            }
        }

        builder.setExtras(args);
        builder.setView(this);
        builder.setTitle(R.string.Rename_File);

        showDialog(builder.create(), "rename_dlg");
    }

    private void showDeleteDialog(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Dlg_title_delete_file));
        // Signature files get their own warning text.
        if (page instanceof SignatureFile) {
            builder.setMessage(ApplicationDelegate.getString(R.string.Msg_delete_sign_file));
        } else {
            builder.setMessage(ApplicationDelegate.getString(R.string.Msg_delete_file));
        }
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));

        BinderFile file = null;
        if (page instanceof BinderPage) {
            file = ((BinderPage) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }

        // Extras are attached only when a file is found; otherwise the dialog carries no entity.
        if (file != null) {
            Bundle args = new Bundle();
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            fileVO.setSignFile(file instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(fileVO));
            builder.setExtras(args);
        }

        showDialog(builder.create(), "delete_file_dlg");
    }

    private void showOriginalPage() {
        PageFragment f = getPrimaryFragment();
        if (f != null) {
            f.showOriginalImage();
        }
    }

    private void showAddToDoDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Add_a_To_Do_item));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        // Unlike the rename dialog, Cancel here also reports to this fragment.
        builder.setNegativeButton(ApplicationDelegate.getString(android.R.string.cancel), this);

        Bundle extras = new Bundle();
        // An entity that is neither a page nor a file leaves the extras empty.
        if (entity instanceof BinderPage) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setItemId(entity.getId());
            pageVO.setObjectId(entity.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(pageVO));
        } else if (entity instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(entity.getId());
            fileVO.setObjectId(entity.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(fileVO));
        }
        builder.setExtras(extras);
        showDialog(builder.create(), "add_to_do_dlg");
    }

    private void copyFileToBinder(BinderFile srcFile) {
        // A null source, for example a page with no file, opens no picker.
        if (srcFile == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getObjectId());
        args.putBoolean("only_show_folders", true);
        args.putString("action_type", "action_copy");
        args.putInt("action_id", 124);
        args.putInt("action_module", 0);

        BinderFileVO fileVO = new BinderFileVO();
        fileVO.setItemId(srcFile.getId());
        fileVO.setObjectId(srcFile.getObjectId());
        args.putParcelable("entity", Parcels.wrap(fileVO));

        // Copying to another binder opens the binder picker. Otherwise, including when there is no
        // presenter, the folder picker for the current binder opens directly.
        if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            UserBinderVO userBinder = new UserBinderVO();
            userBinder.copyFrom(binder.getUserBinder());
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinder));
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG54);
        }
    }

    private void startScreenRecord() {
        if (clipEnabled) {
            // Full-screen clips first need the user's screen-capture consent. Recording starts
            // later, when the result with REQUEST_FULLSCREEN_CLIP arrives.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                // start screen capture
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_FULLSCREEN_CLIP);
            } else {
                doRecord(true/*start*/);
            }
        } else {
            // With clips disabled, doRecord only logs and returns.
            doRecord(true/*start*/);
        }
    }

    private void doRecord(boolean start) {
        // Both start and stop do nothing while clips are disabled.
        if (!clipEnabled) {
            Log.w(TAG, "doRecord: clip disabled for 4.x!");
            return;
        }
        if (start) {
            // Recording needs RECORD_AUDIO. When it is requested, this call returns and recording
            // is not started.
            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "Request <RECORD_AUDIO> permission");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                return;
            }

            if (clipEnabled) {
                if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                    // The video client gets the display density and the recordService held at this
                    // moment.
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    clipClient = new VideoClipClientImpl(getContext(), metrics.densityDpi);
                    VideoClipClientImpl video = (VideoClipClientImpl) clipClient;
                    video.setRecordService(recordService);
                } else {
                    clipClient = new BelrazoClipClientImplForL(getContext());
                }
            }
            // The listener is set before startRecording so events from the start of recording
            // reach this fragment.
            clipClient.setOnRecordListener(this);

            if (presenter != null) {
                // Local mode stays on for the whole recording and is switched off when it stops.
                presenter.setLocalMode(true);
            }
            clipClient.setRecordedView(pager);
            String filePath = createRecordFilePath();
            clipClient.startRecording(filePath);
            clipClient.setCameraView(cameraView);
        } else {
            // Stopping requires clipClient from an earlier start, since stopRecording is called on
            // it without a check.
            if (actionPanel != null) {
                // Recording is disabled and progress shown before the stop, so the user cannot
                // start again while the clip finishes.
                actionPanel.disableRecording();
            }
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            if (clipEnabled) {
                // stop the floating camera first
                stopFloatingCamera();
                // stop the full-screen camera
                stopFullScreenCamera(false);
            }
            clipClient.stopRecording();
        }
    }
}
