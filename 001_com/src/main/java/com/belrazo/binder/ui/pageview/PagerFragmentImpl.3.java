package com.belrazo.binder.ui.pageview;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.actionsheet.ActionSheetFragment;
import annotation.tools.AnnotationToolsFragment;
import app.mivoza.ClipShareFragment;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * Page viewer fragment that also handles recording, camera, annotation and signing callbacks from
 * its action panel, popup menus and floating camera window.
 */
public class PagerFragmentImpl extends AbstractPageViewFragment implements OnActionPanelListener, ActionPanelCallback,
        it.sephiroth.android.library.widget.a_2.d_2, PagerView, BelrazoClipClient.OnRecordListener,
        ChooseFieldDialogFragment.ChooseFieldListener, FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener, CalriZoLayer.CalriZoDragListener {

    private static final String TAG = "PageView";
    /**
     * 100 MiB, which is 104,857,600 bytes. Divided by 1024 * 1024 at the clip message, it shows as
     * "100MB".
     */
    private static final long FILE_SIZE_MAX = 100L * 1024 * 1024;

    PageDetailActionPanel actionPanel;
    private PagerPresenter presenter;

    private ChooseFieldDialogFragment chooseFieldDialog;
    private View commentsLayout;

    private EntityBase entity2;


    private int cameraFacing = 0;
    private int cameraId;
    private boolean cameraEnabled = false;

    private BelrazoClipClient clipClient;
    private ChatConfig chatConfig;
    private FloatingWindowService floatingWindowService;

    @Override
    public boolean onPreResumeRec() {
        // Recording is refused while a meeting holds the audio device. Returning false tells the
        // caller not to resume.
        if (LiveMeetManager.isMeetInProgress()) {
            // Show the message if meet is in progress
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return false;
        }
        return true;
    }

    @Override
    public boolean isFloatingCameraOpened() {
        if(floatingWindowService != null) {
            return floatingWindowService.isCameraOpened();
        }
        return false;
    }

    @Override
    public int getFloatingCameraFacing() {
        if(floatingWindowService != null) {
            return floatingWindowService.getCameraFacing();
        }
        // -1 means no floating window service exists, so there is no facing to report.
        return -1;
    }

    @Override
    public void onBookmark(boolean isBookmark) {
        if (presenter != null) {
            presenter.setBookmark(getActiveEntity(), isBookmark);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        actionPanel.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        actionPanel.onPause();
    }

    @Override
    public void onPageSnapClick(View v) {

    }

    @Override
    public void onPageAnnotationClick() {
    }

    @Override
    public void onPageMoreClick(View view) {
        // In sign stage 3 the file menu replaces the page menu, and the action panel stays as it
        // is.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            showFileMenu(view);
            return;
        }
        // The panel is hidden while the menu shows. Both the action sheet and the popup dismiss
        // listeners show it again.
        setActionPanelVisible(false);

        EntityBase entity = getCurrentPage();
        if (entity == null) {
            return;
        }
        boolean isRestrictedFolder = isInRestrictedFolder();
        boolean isFile = entity instanceof BinderFile;
        List<ActionItem> quickContent = new ArrayList<ActionItem>();

        quickContent.add(new ActionItem(-10, R.string.File_Info));
        boolean hasEditAccess = hasEditAccess();
        // A null chatConfig allows every option. Share also needs the presenter to offer it.
        boolean hasShare = (presenter != null && presenter.hasShareOption()) && (chatConfig == null || chatConfig.isShareFileEnabled());
        boolean hasDownload = chatConfig == null || chatConfig.isDownloadEnabled();
        boolean hasTodo = chatConfig == null || chatConfig.isTodoEnabled();
        boolean delPageAllow = isFileDeleteAllowed(entity);
        boolean renameAllow = isRenameAllowed(entity);

        // Only pages get Share here. Files get it below, after Download, so a file's Share also
        // needs download to be enabled.
        if (hasEditAccess) {
            if (hasShare) {
                if (entity instanceof BinderPage) {
                    quickContent.add(new ActionItem(0, R.string.Share));
                }
            }
        }

        if (entity instanceof BinderPage && hasGeoLocation((BinderPage) entity)) {
            quickContent.add(new ActionItem(10, R.string.copy_address));
        }

        if (!isRestrictedFolder && isCopyToEnabled()) {
            quickContent.add(new ActionItem(1, R.string.Copy_to));
        }

        // Download for a page also depends on whether its image can be saved to the album. Rotate
        // needs edit access.
        if (!isFile) {
            if (entity instanceof BinderPage && BinderPageUtil.canSaveToAlbum((BinderPage) entity) && hasDownload) {
                quickContent.add(new ActionItem(11, R.string.Download));
            }
            if (hasEditAccess && entity instanceof BinderPage && BinderPageUtil.canRotate((BinderPage) entity)) {
                quickContent.add(new ActionItem(2, R.string.Rotate_Page));
            }
        } else {
            if (hasDownload) {
                quickContent.add(new ActionItem(11, R.string.Download));
                if (hasEditAccess && hasShare) {
                    quickContent.add(new ActionItem(0, R.string.Share));
                }
            }
        }
        if (hasEditAccess) {
            if (entity instanceof BinderPage && ((BinderPage) entity).hasOriginalImage() &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
                quickContent.add(new ActionItem(8, R.string.View_Original_Image));
            }
            if (presenter != null && presenter.hasTodo() && hasTodo) {
                quickContent.add(new ActionItem(9, R.string.Add_a_To_Do));
            }
            if (!isRestrictedFolder) {
                if (renameAllow) {
                    quickContent.add(new ActionItem(5, R.string.Rename_File));
                }
                // When the owner has a delegate, only the delegate or the owner sees Delete.
                // Otherwise edit access is enough.
                if (delPageAllow) {
                    if (presenter != null && presenter.ownerHasDelegate()) {
                        if (presenter.isDelegateOrOwner()) {
                            quickContent.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                        }
                    } else {
                        quickContent.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                    }
                }
            }
        } else {
            if (entity instanceof BinderPage && ((BinderPage) entity).hasOriginalImage() &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
                quickContent.add(new ActionItem(8, R.string.View_Original_Image));
            }
        }

        // Phones use the action sheet when the flag is on. Tablets, or phones with the flag off,
        // use a PopupMenu anchored to the tapped view.
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);

            builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                @Override
                public void onDismissed(ActionSheetFragment actionSheet, boolean isCancel) {
                    setActionPanelVisible(true);
                }

                @Override
                public void onButtonClicked(ActionSheetFragment actionSheet, int buttonIndex) {
                    onPageMenuAction(buttonIndex);
                }
            });

            builder.addOtherButtons(quickContent);
            builder.setTag("action_sheet");
            builder.build();
        } else {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            for (int i = 0; i < quickContent.size(); i++) {
                ActionItem item = quickContent.get(i);
                // The item's first value becomes the menu item id, and onPageMenuAction receives
                // it back from the click.
                popup.getMenu().add(0, item.a(), 0, item.b());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onPageMenuAction(item.getItemId());
                    // Returning false leaves the click not consumed.
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {
                    setActionPanelVisible(true);
                }
            });
            popup.show();
        }
    }

    @Override
    public void onStopRec(View v) {
        // cameraFacing is cleared before stopping. onRecordStopped adds the size-limit message
        // only when it equals 1.
        cameraFacing = 0;
        checkButtons(getCurrentPage());
        doRecord(false);
    }


    @Override
    public void onResumeRec() {
        checkButtons(getCurrentPage());
        clipClient.resumeRecording();
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    @Override
    public void onPageSelectedToolClick(View view) {
    }

    @Override
    public void undo(View view) {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo(View view) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void onStrokeSizeWindowClosed() {

    }

    @Override
    public void onLaserPointerClick(View view, boolean isOpen) {
        if (isOpen) {
            onAnnotationStarted(view.getId());
        } else {
            PageFragment fragment = getPrimaryFragment();
            if (fragment != null && fragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
                onAnnotationStopped();
            }
        }
    }


    @Override
    public void onStartCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartCamera: cameraId={}", videoCaptureSource);

        cameraId = videoCaptureSource.getValue();
        // Both start paths open the fullscreen camera. Only this flag tells them apart: false
        // here, true for the fullscreen request.
        cameraEnabled = false;
        startFullscreenCamera();
    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartFullScreenCamera: cameraId={}", videoCaptureSource);

        cameraId = videoCaptureSource.getValue();
        cameraEnabled = true;
        startFullscreenCamera();
    }

    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onSwitchCamera: cameraId={}", videoCaptureSource);
        if(floatingWindowService != null) {
            floatingWindowService.setFacing(videoCaptureSource.getValue());
        }
    }

    @Override
    public void onStopCamera() {
        Log.i(TAG, "onStopCamera");
        // Both the floating and the fullscreen camera are stopped, so either one may be active.
        stopFloatingCamera();
        stopFullScreenCamera(false);
    }

    @Override
    public void onWebPageEditStarted() {
        EntityBase entity = getCurrentPage();
        if (presenter != null && entity instanceof BinderPage) {
            presenter.editWebNote((BinderPage) entity);
        }
    }

    public void onWebPageEditStarted(BinderPage page) {
        if (presenter != null && page != null) {
            presenter.editWebNote(page);
        }
    }

    @Override
    public boolean isWebNote() {
        EntityBase entity = getCurrentPage();
        if (entity instanceof BinderPage) {
            // Only pages whose type is 20 count. Files and null entities never do.
            return ((BinderPage) entity).getType() == 20;
        }
        return false;
    }

    @Override
    public void onMoreToolsClick(View view) {
        Bundle bundle = new Bundle();
        if (chatConfig != null) {
            // The annotation tools config is passed only when a chat config is set. Otherwise the
            // bundle is empty.
            bundle.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                AnnotationToolsFragment.class.getName(), bundle);
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        // In sign stages 1 and 4, a tap on empty space opens the field chooser. Any other stage
        // uses the tap to close comments and step the panel back.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            PageFragment fragment = getPrimaryFragment();
            if (!fragment.isElementSelected()) {
                FragmentManager fm = getChildFragmentManager();
                // The dialog is created once and reused across taps.
                if (chooseFieldDialog == null) {
                    chooseFieldDialog = new ChooseFieldDialogFragment();
                    chooseFieldDialog.setChooseFieldListener(this);
                }
                // Stops a second tap from showing the same dialog twice while it is still on
                // screen.
                if (chooseFieldDialog != null && chooseFieldDialog.getDialog() != null && chooseFieldDialog.getDialog().isShowing()) {
                    return;
                }
                chooseFieldDialog.show(fm, "choose_field_dialog");
            }
        } else {
            doneCreatePositionComments();
            if (commentsLayout.getVisibility() == View.VISIBLE) {
                hideCommentsView();
            }
            PageDetailPanel panel = actionPanel;
            if (panel != null) {
                panel.handleBack();
            }
        }
    }

    @Override
    public void onLongTapConfirmed(MotionEvent e) {
        super.onLongTapConfirmed(e);
        AnnotationDataMgr.getInstance().getSignStage();
    }

    @Override
    public void hideCommentsView() {
        ((PageDetailPanel) actionPanel).updatePanels(true);
        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsLayout);
        }
    }

    public boolean isCommentsViewShowing() {
        if (commentsLayout == null) return false;
        // Visible means VISIBLE only. INVISIBLE and GONE both return false.
        return commentsLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    @Override
    public void onPlayVideo(String videoUrl, String videoName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", videoUrl, videoName);
        // A null or empty URL is ignored, with no message shown.
        if (!android.text.TextUtils.isEmpty(videoUrl)) {
            Context context = ApplicationDelegate.getContext();
            UIDevice.playVideo(context, Uri.parse(videoUrl));
        }
    }


    public void onRecordStarted() {
        // Rotation stays locked until the recording stops or fails.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecordStarted();
        }
        // The page at record start is kept, so the clip is tied to it even if the user moves to
        // another page.
        entity2 = getCurrentPage();
    }

    public void onRecordStopped(String path, long startTime) {
        // Rotation is unlocked even when the path is empty. In that case no share screen opens,
        // but progress is still hidden.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (!android.text.TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            boolean isSuccess = false;
            long duration = 0;
            int video_width = 0;
            int video_height = 0;
            try {
                // The retriever reads through the stream's file descriptor. The stream must stay
                // open until the metadata is read.
                fis = new FileInputStream(path);
                retriever.setDataSource(fis.getFD());
                String dutr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String vw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String vh = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Missing metadata yields null, and parsing null throws NumberFormatException.
                // Values that fail to parse stay 0, and the clip still counts as a success.
                try {
                    duration = Long.parseLong(dutr);
                    video_width = Integer.parseInt(vw);
                    video_height = Integer.parseInt(vh);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                isSuccess = true;
            } catch (Throwable e) {
                Log.e(TAG, "onRecordStopped() - ", e);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    // From API 29 the retriever is closed with close(). Older versions only have
                    // release().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        retriever.close();
                    } else {
                        retriever.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isSuccess) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("startTime", startTime);
            bundle.putLong("duration", duration);
            // The name uses the date when recording stops, formatted month-day-year, with ".mp4"
            // added.
            bundle.putString("recordName", ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy")) + ".mp4");
            bundle.putString("path", path);
            bundle.putInt("video_width", video_width);
            bundle.putInt("video_height", video_height);

            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(binder.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(entityVO));

            // The activity may already be gone. The application context is then used to open the
            // share screen.
            Context context = getActivity();
            if (context == null) {
                context = ApplicationDelegate.getContext(); // may be activity is destoryed.
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }
            // Exactly one of BinderPageVO or BinderFileVO is added, matching what was on screen at
            // record start. Other entity types add neither.
            if (entity2 != null) {
                if (entity2 instanceof BinderPage) {
                    BinderPageVO pageVo = new BinderPageVO();
                    pageVo.copyFrom((BinderPage) entity2);
                    bundle.putParcelable("BinderPageVO", Parcels.wrap(pageVo));
                } else if (entity2 instanceof BinderFile) {
                    BinderFileVO fileVo = new BinderFileVO();
                    fileVo.copyFrom((BinderFile) entity2);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVo));
                }
            }
            // 1 adds the clip file size limit message
            if (cameraFacing == 1) {
                bundle.putString("message", ApplicationDelegate.getString(R.string.Clip_file_size_limit,
                        String.format("%dMB", FILE_SIZE_MAX / (1024 * 1024))));
            }
            // The folder is forwarded only when the fragment was given one.
            if (getFolderArgument() != null) {
                bundle.putParcelable("folder", getFolderArgument());
            }
            bundle.putBoolean("Show_Share", (presenter != null && presenter.hasShareOption()) ? true : false);
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(8),
                    ClipShareFragment.class, bundle);
        }
        ((MXFragment) this).hideProgress();

        // In clip mode the activity closes once the share screen has been requested. This also
        // happens when the path is empty.
        if (isClipMode() && getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onRecordPaused() {
        actionPanel.onRecordPaused();
    }

    public void onRecordResumed() {
        actionPanel.onRecordResumed();
    }

    /**
     * Local mode is turned off and rotation unlocked, so the screen leaves recording state before
     * the failure toast.
     */
    public void onRecordError() {
        if (presenter != null) {
            presenter.setLocalMode(false);
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when watermarks are disabled by flag or branding has none. Otherwise it returns
     * whatever createWatermark builds.
     */
    public Bitmap onCreateVideoWatermark(Bitmap  videoBackground) {
        if(Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            return null;
        }
        Bitmap wm = null;
        try {
            if(!Branding.getInstance().hasClipWatermark()) {
                return null;
            }
            // Without a branded image, the bundled logo is used. With one, an empty path leaves wm
            // null.
            if (!Branding.getInstance().hasClipWatermarkImage()) {
                wm = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                        R.drawable.recording_videobackground_logo);
            } else {
                String path = Branding.getInstance().getClipWatermarkImagePath();
                if (!android.text.TextUtils.isEmpty(path)) {
                    wm = ImageResizer.decodeFile(path, 320, 520);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "onCreateVideoWatermark()", e);
        }

        Bitmap ret = null;
        try {
            ret = ImageUtil.createWatermark(videoBackground, wm);
        }catch (OutOfMemoryError e) {
            Log.e(TAG, "onCreateVideoWatermark()", e);
        }
        // The decoded logo is recycled here after composing. videoBackground is left to the
        // caller.
        ImageRecycler.recycle(wm);
        return ret;
    }

}
