package com.belrazo.binder.ui.pageview;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderCalriZo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

import app.actionsheet.ActionSheetFragment;
import net.londatiga.android.ActionItem;
import org.parceler.Parcels;
import app.signing.DeclineSignFragment;

/**
 * 页面详情以及标注的 fragment 类
 */
public class PagerFragmentImpl extends BasePagerFragment
        implements OnActionPanelListener, ActionPanelCallback,
        it.sephiroth.android.library.widget.a_2.d_2, PagerView, BelrazoClipClient.OnRecordListener,
        ChooseFieldDialogFragment.ChooseFieldListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener,
        CalriZoLayer.CalriZoDragListener {

    /**
     * This handler is bound to the Looper of the thread that creates the fragment, so every posted
     * runnable runs on that thread.
     */
    final Handler handler = new Handler();
    PageDetailActionPanel actionPanel;
    private static final long FILE_SIZE_MAX = 100L * 1024 * 1024;
    /**
     * Multiplying before dividing keeps the integer maths exact: 104857600 * 9 / 10 = 94371840
     * bytes (90 MiB).
     */
    private static final long FILE_SIZE_90_PERCENT = FILE_SIZE_MAX * 9 / 10;
    private PagerPresenter presenter;
    private BelrazoClipClient clipClient;
    private PopupWindow popupWindow;
    private ChatConfig chatConfig;
    private String creatorName;

    private EmojiconAutoMentionedTextView commentInput;
    private View commentContainer;
    /**
     * Starts with the back camera. The size limit in onRecordTimeTick switches this to the front
     * camera.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    protected void checkButtons(EntityBase entity) {
        if (actionPanel == null) {
            return;
        }
        BinderMemberPrivileges mp = null;
        if (presenter != null) {
            mp = presenter.getBinderMemberPrivileges();
        }
        if (entity == null) {
            actionPanel.updateAnnotationButton(false, false);
            actionPanel.setCommentsEnabled(false);
            actionPanel.setPageRecEnabled(false);
            actionPanel.setBookmarkVisible(false);
        } else {
            if (presenter != null) {
                presenter.checkBookmarkFlag(getActiveEntity());
            }
            BinderFolder folder;
            if (entity instanceof BinderFile) {
                folder = ((BinderFile) entity).getParent();
            } else {
                // Any entity that is not a BinderFile is cast to BinderPage. Callers must pass one
                // of these two types, or the cast throws ClassCastException.
                folder = ((BinderPage) entity).getFile().getParent();
            }
            // 如果当前 binder 是 inbox，则不允许标注和语音
            boolean isInbox = folder != null && folder.getType() == 20;
            boolean allowAnnotate = false;
            boolean allowLaser = false;

            // A null chatConfig means there are no chat restrictions, so comments are allowed by
            // default.
            boolean allowComment = (chatConfig == null || chatConfig.isPageCommentEnabled());
            if (!(entity instanceof SignatureFile) && (presenter.getCurrentSignFile() == null)) {
                actionPanel.setBookmarkVisible(
                        Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
                if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                    actionPanel.setSignEnabled(isSignButtonEnabled());
                }
            } else {
                // SIGN related files
                actionPanel.setBookmarkVisible(
                        Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
                // This early return keeps the later steps from enabling annotation, recording or
                // comments again for a file at this sign stage.
                if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                    actionPanel.updateAnnotationButton(false, false);
                    if (allowComment && Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)) {
                        // for file view
                        actionPanel.setCommentsEnabled(mp != null && mp.canCommentFile());
                    } else {
                        actionPanel.setCommentsEnabled(false);
                    }
                    actionPanel.setPageRecEnabled(false);
                    actionPanel.setSignEnabled(false);
                    return;
                }
            }
            boolean isResourceConverting = entity instanceof BinderFile && ((BinderFile) entity)
                    .isResourceConverting();
            if (isResourceConverting) {
                actionPanel.setCommentsEnabled(false);
                actionPanel.setBookmarkVisible(false);
            } else {
                // This is only a first value. The BinderFile branch below can still turn comments
                // off.
                actionPanel.setCommentsEnabled(allowComment && !isInbox);
            }

            if (entity instanceof BinderPage) {
                if (mp != null) {
                    allowAnnotate = BinderPageUtil.isAnnotationAvailable((BinderPage) entity)
                            && mp.canAnnotate();
                }
                if (chatConfig != null) {
                    allowAnnotate = chatConfig.isAnnotationEnabled() && allowAnnotate;
                }
                allowAnnotate = !isInbox && allowAnnotate;
                allowLaser = !isInbox && BinderPageUtil.isLaserAvailable((BinderPage) entity);
            }
            actionPanel.updateAnnotationButton(allowAnnotate, allowLaser);

            // 页面/文件是否支持语音
            boolean pageSupportClip = true;
            // actionPanel must be a PageDetailPanel. While the record indicator is on, the
            // recording button is left as it is. The checks below can only switch it off, so the
            // order of these calls matters.
            if (!((PageDetailPanel) actionPanel).isRecIndicatorOn()) {
                actionPanel.setPageRecEnabled(isFileClipAllowed());
            }
            if (entity instanceof BinderPage) {
                // allowAnnotate is reused here for page support alone, without privileges. It only
                // decides whether an annotation session started under a rotation lock must be
                // stopped.
                allowAnnotate = BinderPageUtil.isAnnotationAvailable((BinderPage) entity);
                if (!allowAnnotate && isRotationLocked()) {
                    ((PageDetailPanel) actionPanel).stopAnnotation();
                }
                pageSupportClip = presenter.isClipSupported((BinderPage) entity);
                if (!pageSupportClip || isInbox) {
                    actionPanel.setPageRecEnabled(false);
                }
            } else if (entity instanceof BinderFile) {
                pageSupportClip = presenter.isClipSupported(((BinderFile) entity).getFirstPage());
                if (!pageSupportClip || isInbox) {
                    actionPanel.setPageRecEnabled(false);
                }
                // For a whole file this overrides the earlier comment setting. The flag or the
                // inbox state alone is enough to turn comments off.
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || isInbox) {
                    actionPanel.setCommentsEnabled(false);
                    Log.w("PageView", "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
                }
            }
        }
    }

    public boolean switchToAnnotationTray(boolean animates) {
        if (actionPanel == null) {
            return false;
        }
        // A non-animated request does nothing while the toolbar is hidden, and the caller gets
        // false.
        if (!animates && !((PageDetailPanel) actionPanel).isToolbarVisible()) {
            return false;
        }

        if (getPrimaryFragment() != null) {
            ((PageDetailPanel) actionPanel).refreshToolButtons();
            ((PageDetailPanel) actionPanel).showAnnotationPanel();
        } else {
            // With no primary fragment yet, the retry is deferred to the handler. It passes true
            // so the toolbar check is skipped, and it does nothing if the adapter still has no
            // primary item. The method returns true even though the tray opens later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null && pagerAdapter.getPrimaryItem() != null) {
                        ((PageFragment) pagerAdapter.getPrimaryItem()).startEdit();
                        switchToAnnotationTray(true);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void setUndoEnabled(boolean undoEnabled) {
        ((PageDetailPanel) actionPanel).setUndoEnabled(undoEnabled);
    }

    @Override
    public void setRedoEnabled(boolean redoEnabled) {
        ((PageDetailPanel) actionPanel).setRedoEnabled(redoEnabled);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle style) {
        ((PageDetailPanel) actionPanel).setShapeDrawTool(style);
    }

    public void showActionPanel() {
        ((PageDetailPanel) actionPanel).showPanelsNow();
    }

    public void hideActionPanel() {
        actionPanel.hideSubPanel();
    }

    @Override
    public void addSignField(int fieldId) {
        this.getPrimaryFragment().addSignField(fieldId);
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String fileName) {
        if (presenter != null) {
            // The dialog is created before the download starts so its cancel button can reach the
            // presenter. presenter is checked again inside onCancel because the cancel can come
            // much later.
            MXDownloadDialog downloadDialog = new MXDownloadDialog(getActivity(),
                    new MXDownloadDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            if (presenter != null) {
                                presenter.cancelDownload();
                            }
                        }
                    });
            presenter.download(downloadUrl,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                    fileName, downloadDialog);
            downloadDialog.showDialog(false);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void sharePage(EntityBase entity) {
        sharePageOrFile(entity);
    }

    @Override
    public void showSignOptionMenu() {
        actionPanel.hideSubPanel();

        // Phones with the action sheet flag on get an action sheet. Tablets, or phones with the
        // flag off, get a popup anchored to the sign button. Both paths hand their value straight
        // to handleSignAction.
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) &&
                Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                @Override
                public void onDismissed(ActionSheetFragment actionSheet, boolean isCancel) {
                }

                @Override
                public void onButtonClicked(ActionSheetFragment actionSheet, int buttonIndex) {
                    handleSignAction(buttonIndex);
                }
            });

            List<ActionItem> otherButtons = new ArrayList<>();
            otherButtons.add(new ActionItem(112, R.string.Select_Signer));
            otherButtons.add(new ActionItem(113, R.string.Sign_Now));
            builder.addOtherButtons(otherButtons);
            builder.setTag("action_sheet");
            builder.build();
        } else {
            // show popup menu
            PopupMenu popup = new PopupMenu(getContext(), actionPanel.getSignButton());
            popup.getMenu().add(Menu.NONE, 112, Menu.NONE, R.string.Select_Signer);
            popup.getMenu().add(Menu.NONE, 113, Menu.NONE, R.string.Sign_Now);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    handleSignAction(item.getItemId());
                    return false;
                }
            });
            ((PageDetailPanel) actionPanel).showPanelsNow();
            popup.show();
        }
    }

    @Override
    public void startSignNow(SignatureFile doc) {
        Log.i("PageView", "startSignNow() called with: doc = {}", doc);
        // When there is no network, this returns before rotation or annotation state is touched.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // Margin, rotation lock and annotation data are all set up before the presenter starts
        // signing.
        adjustPagerTopMargin();
        // Disable rotation
        setRotationLocked(true);
        // Init AnnotationDataStore
        initAnnotationData();
        // call presenter
        presenter.initSign(doc, new SignNowCallback(this, doc));
    }

    @Override
    public void startAssignFields(SignatureFile doc) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        // Disable rotation
        setRotationLocked(true);
        // Init AnnotationDataStore
        initAnnotationData();
        updateSignFile(doc);
        // Posted so field assignment runs after the current message has finished.
        handler.post(new AssignFieldsRunnable(this));
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    public boolean isAllElementSigned(String normalPageId) {
        return presenter.isAllElementSigned(normalPageId);
    }

    public void showCalriZo(BinderCalriZo comment) {
        if (presenter != null) {
            presenter.preNavigateToFlow(comment, null, false);
        }
    }

    public void addCalriZo(float x, float y) {
        boolean openInput = !(actionPanel != null && actionPanel.isClipPanelShown());
        // While the clip panel is shown, no comment input opens and the pending position marker is
        // hidden.
        if (!openInput) {
            if (((BasePagerFragment) this).getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        Bundle params = new Bundle();
        // The parameters are only filled when a binder is present. The bundle is kept as the
        // input's tag so it can be read when the comment is submitted.
        if (binder != null) {
            params.putString("binderId", binder.getObjectId());
            params.putString("pageId", ((BasePagerFragment) this).getCurrentPage().getId());
            params.putFloat("x", x);
            params.putFloat("y", y);
        }
        if (commentInput != null && commentContainer != null) {
            commentContainer.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            commentInput.setTag(params);
            UIDevice.showSoftKeyboard(getActivity(), commentInput);
        }
    }

    @Override
    public void doneCreatePositionComments() {
        // This only acts while the input is visible, so repeated calls do nothing.
        if (commentContainer != null && commentContainer.getVisibility() == View.VISIBLE) {
            ((PageDetailPanel) actionPanel).updatePanels(true);
            commentInput.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), commentInput);
            commentContainer.setVisibility(View.GONE);
            if (((BasePagerFragment) this).getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
        }
    }

    @Override
    public void onEnterPassword(BinderFile doc) {
        if (doc == null) {
            Log.w("PageView", "onEnterPassword: no file object!");
            return;
        }
        Log.i("PageView", "onEnterPassword: file={}", doc);
        showViewFileDialog(doc, ApplicationDelegate.getString(R.string.Password),
                ApplicationDelegate.getString(R.string.Msg_Enter_Password_to_View));
    }

    @Override
    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    public void onDownloadRequested(String url, String fileName, String contentDisposition,
                                    long contentLength, String mimeType, String userAgent) {
        boolean result = DownloadUtils.download(getContext(), url, fileName);
        Log.i("PageView", "onDownloadRequested: ret={}", result);
    }

    public void showCalriZoTip() {
        // The tip appears at most once. The flag is written only after the toast is shown, so a
        // skipped case can show the tip on a later call.
        if (!GlobalSettings.read("ever_show_position_tips", false) &&
                AnnotationDataMgr.getInstance().getSignStage() == 0) {
            if (shouldEnableCalriZo()) {
                Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG).show();
                GlobalSettings.write("ever_show_position_tips", true);
            }
        }
    }

    @Override
    public void showPagesForSign(List<EntityBase> list) {
        // Auto reload is disabled before the adapter is loaded with the sign pages, and the first
        // page is then selected and announced.
        pager.disableAutoReload();
        pagerAdapter.reload(list);
        setCurrentItem(0);
        notifyPageSelected(0);
    }

    @Override
    public void onLockWebEditorSuccess(final BinderPage page, final String html) {
        BinderPageVO pageVO = new BinderPageVO();
        pageVO.setItemId(page.getId());
        pageVO.setObjectId(page.getObjectId());
        // open editor
        WEditorFragment.showUpdateWebNote(getActivity(), this,
                102, BinderPageUtil.getPageName(
                        ((BasePagerFragment) this).getCurrentPage()), html, pageVO);
    }

    @Override
    public void onLockWebEditorFailed(int errorCode, String errorMsg) {
        // lock failed
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        dialogBuilder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        // This fragment is the positive-button listener, so its click handling receives the
        // result.
        dialogBuilder.setPositiveButton(R.string.Yes, this);
        dialogBuilder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    protected boolean isRecording() {
        return clipClient != null && clipClient.isRecordingStarted();
    }

    public void startMySign(final SignatureFile file) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        // Disable rotation
        setRotationLocked(true);
        // Init AnnotationDataStore
        initAnnotationData();
        // call presenter
        presenter.initSign(file, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                // onCompleted only forwards to onSuccess.
                onSuccess(v);
            }

            public void onSuccess(Void v) {
                Log.i("PageView", "startMySign: success");
                // The callback can arrive after the fragment has been detached. In that case the
                // sign file is not applied.
                if (getActivity() != null) {
                    updateSignFileOf(PagerFragmentImpl.this, file);
                    showSignFile(file);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    public void startMySign(final BinderPage page) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        // Disable rotation
        setRotationLocked(true);
        // Init AnnotationDataStore
        initAnnotationData();
        // call presenter
        presenter.initSign(page.getSignatureFile(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                onSuccess(v);
            }

            // The pager jumps to the page that was asked for before the sign file is shown.
            public void onSuccess(Void v) {
                Log.i("PageView", "startMySign: success");
                if (getActivity() != null) {
                    updateSignFileOf(PagerFragmentImpl.this, page.getSignatureFile());
                    pager.jumpTo(page);
                    showSignFile(page.getSignatureFile());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }


    public void startContinuePrepSign(SignatureFile file) {
        // The sign file is recorded here even if startAssignFields returns early because there is
        // no network.
        updateSignFile(file);
        startAssignFields(file);
    }

    public void startViewSignFile(SignatureFile file) {
        // The sign stage is set first so that checkButtons below takes the sign-file branch and
        // returns early.
        AnnotationDataMgr.getInstance().setSignStage(3);
        adjustPagerTopMargin();
        if (binder != null && binder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousSign(true);
        }

        initAnnotationData();

        updateSignFile(file);
        actionPanel.showSignPanel(true);
        actionPanel.showSignBar(false);
        updatePageIndicator();

        actionPanel.setTitle(file.getName());
        // For anonymous binders the sub panel is hidden and checkButtons is skipped.
        if (binder != null && binder.isAnonymousBinder()) {
            actionPanel.hideSubPanel();
        } else {
            setActionPanelVisible(true);
            checkButtons(file);
        }
        updateSignActionPanel(file);
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    @Override
    public void onCameraMinimized(View view, int facingId) {
        Log.i("PageView", "onCameraMinimized: facing={}", facingId);
        // The full-screen camera is stopped before the floating one starts, and the reverse
        // happens on maximize. The facing is passed along both ways.
        stopFullScreenCamera(true);
        startFloatingCamera(facingId);
    }

    public int getRecordingBarHeight() {
        return 0;
    }

    public void onFloatingWindowMaximized(View view, int facingId) {
        stopFloatingCamera();
        startFullScreenCamera(facingId);
    }

    /**
     * 点击事件的响应
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_close_and_sign_later) {
            onPageCloseClick(null);
            // Rotation is unlocked only after the page has been closed.
            setRotationLocked(false);
        } else if (viewId == R.id.btn_close_and_decline_to_sign) {
            // A current sign file must exist here. Its creator is dereferenced without a null
            // check.
            SignatureFile doc = presenter.getCurrentSignFile();
            creatorName = UserNameUtil.getActorFullName(doc.getCreator());
            // The arguments are copied so the extras added for the decline screen do not change
            // this fragment's own Bundle.
            Bundle extras = new Bundle(getArguments());
            extras.putParcelable("KEY_SIGN_FILE", doc);
            BinderObjectVO binderVO = new BinderObjectVO();
            binderVO.copyFrom(binder);
            extras.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 125,
                    Navigator.getActivity(8), DeclineSignFragment.class.getName(), extras);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (viewId == R.id.btn_cancel) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (viewId == R.id.outer_left_arrow) {
            onPrevPage();
        } else if (viewId == R.id.outer_right_arrow) {
            onNextPage();
        } else if (viewId == R.id.outer_page_detail_close) {
            getActivity().finish();
        }else if (viewId == R.id.outer_pagination_view){
            // Page groups only open when isDirty is set.
            if(isDirty){
                onPageGroupOpen();
            }
        }
    }

    @Override
    public void onRecordTimeTick(int sec) {
        if (actionPanel != null && ((PageDetailPanel) actionPanel).isRecIndicatorOn()) {
            long recordSize = clipClient.getRecordingFileSize();
            // recordSize is counted in half-MiB units, then rounded to whole MiB with halves going
            // up. For example, 1.6 MiB (1677721 bytes) is 3 halves, and 3 / 2 + 3 % 2 = 2 MB. 1.4
            // MiB is 2 halves, which gives 1 MB.
            int recordSizeMB = (int) (recordSize / (1024 * 1024 / 2));
            recordSizeMB = recordSizeMB / 2 + recordSizeMB % 2;

            ((PageDetailPanel) actionPanel).showRecordAlert(ApplicationDelegate.getString(R.string.Clip_file_size_alert,
                    String.format("%dMB", recordSizeMB), String.format("%dMB", FILE_SIZE_MAX / 1024 / 1024)));

            Log.d("PageView", "current size = " + recordSize);

            // Recording is cut at 90 MiB, not at the 100 MiB cap shown in the alert. The alert
            // text always quotes FILE_SIZE_MAX.
            if (recordSize >= FILE_SIZE_90_PERCENT) {
                onPauseRec();
                // Buttons are rechecked right after pausing so the panel matches the paused state
                // before doRecord runs.
                checkButtons(((BasePagerFragment) this).getCurrentPage());
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                doRecord(false);
            }
        }
    }


}
