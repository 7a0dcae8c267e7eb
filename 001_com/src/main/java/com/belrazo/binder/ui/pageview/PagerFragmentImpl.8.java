package com.belrazo.binder.ui.pageview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import signer.ChooseSignerFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import org.parceler.Parcels;

/**
 * Page viewer fragment that adds signing flow, floating and full screen camera, clip recording and
 * per-file pagination on top of BasePagerFragment.
 */
public class PagerFragmentImpl
        extends BasePagerFragment
        implements OnActionPanelListener,
        ActionPanelCallback,
        it.sephiroth.android.library.widget.a_2.d_2,
        PagerView,
        BelrazoClipClient.OnRecordListener,
        ChooseFieldDialogFragment.ChooseFieldListener,
        FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener,
        CalriZoLayer.CalriZoDragListener {
    private static final String TAG = "PageView";

    private static final int ACTION_REQUEST_CHOOSE_SIGNER = 112;
    private static final int ACTION_REQUEST_SIGN_THIS_PAGE = 113;

    private static final int REQUEST_DRAW_ON_FLOATING_NOTE = 109;

    PageDetailActionPanel actionPanel;
    private PagerPresenter presenter;
    private boolean isFolderOpened = false;
    private BelrazoClipClient clipClient;
    private View actionButtonsView;

    private TextView closeButton;
    private TextView pageTitleView;
    private ImageView leftArrow;
    private ImageView nextButtonIcon;
    private PaginationView paginationView;

    final Handler handler = new Handler();
    private TransactionButton actionButton1;
    private TransactionButton actionButton2;
    private View pagerButtonsLayout;
    private TextView pageIndexTitle;
    private TransactionButton actionButton3;

    private FloatingWindowService floatingWindowService;
    private ServiceConnection floatingServiceConnection;

    private String creatorName;

    private CameraView cameraView = null;

    private ChatConfig chatConfig;

    final void openSignerChooser() {
        // Finishes the selected element before the chooser takes over.
        getPrimaryFragment().doneSelectedElement();

        Bundle args = new Bundle();
        args.putString("binder_id", binder.getObjectId());

        // The file VO is added only when a sign file is current. Otherwise the chooser gets only
        // the binder id.
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
            vo.setItemId(presenter.getCurrentSignFile().getId());

            args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        }

        UIDevice.showAdaptiveUI(
                getActivity(),
                Navigator.getActivity(8),
                ChooseSignerFragment.class.getName(),
                args);
    }

    private void handleSignAction(int actionId) {
        // Sign actions need network. With none, nothing happens and no message is shown.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        if (actionId == ACTION_REQUEST_CHOOSE_SIGNER) {
            openSignerChooser();

        } else if (actionId == ACTION_REQUEST_SIGN_THIS_PAGE) {
            presenter.createSignFile(
                    getCurrentPage(),
                    true,
                    MyProfileInteractorImpl.getInstance().getCurrentUser());
        }
    }

    private void updateSignFile(SignatureFile signFile) {
        creatorName = UserNameUtil.getActorFullName(signFile.getCreator());

        if (presenter != null) {
            presenter.reloadPages(signFile);
        }
    }

    private String createRecordFilePath() {
        // The millisecond timestamp makes each name unique, unless two calls fall in the same
        // millisecond.
        String fileName = "record/" + "note" + System.currentTimeMillis() + ".mp4";
        File file = new File(ApplicationDelegate.getInstance().getAppDataFolder(), fileName);
        if (!file.exists()) {
            // Parent folders and an empty file are created up front. On IOException the path is
            // still returned.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String path = file.getAbsolutePath();

        return path;
    }

    private void initAnnotationData() {
        AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
        AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
        AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
        AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));
        AnnotationDataMgr.getInstance().setLabelFontSize(12f);
        AnnotationDataMgr.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);

        String unCheckedPngPath = ApplicationDelegate.getTempFolder() + "/signature_checkbox_empty.png";
        String checkedPngPath = ApplicationDelegate.getTempFolder() + "/signature_checkbox_checked.png";
        File checkEmptyFile = new File(unCheckedPngPath);
        File checkedFile = new File(checkedPngPath);

        // isFile also fails when a directory sits at the path. The PNGs are written only when
        // missing, and the paths are set whether or not saving succeeded.
        if (!checkEmptyFile.isFile() || !checkEmptyFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_empty);
            AndroidUtils.saveBitmapToPng(bitmap, checkEmptyFile);
        }

        if (!checkedFile.isFile() || !checkedFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_checked);
            AndroidUtils.saveBitmapToPng(bitmap, checkedFile);
        }

        AnnotationDataMgr.getInstance().setCheckEmptyPath(unCheckedPngPath);
        AnnotationDataMgr.getInstance().setCheckCheckedPath(checkedPngPath);

        // Sign status is reset after the labels and paths are set.
        AnnotationDataMgr.getInstance().resetSignStatus();
    }

    private void showSignFile(SignatureFile signFile) {
        creatorName = UserNameUtil.getActorFullName(signFile.getCreator());
        // Pages reload only when there is a current signee. The reload is posted so it runs after
        // the current message is handled.
        if (signFile.getCurrentSignee() != null) {
            AnnotationDataMgr.getInstance().setCurrentSignee(signFile.getCurrentSignee().getActor());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateSignFile(signFile);
                }
            });

        } else {
            Log.e(TAG, "showSign: no signee!");
        }
    }

    private void updateSignActionPanel(SignatureFile signFile) {
        // Anonymous binders get a temp SVG path, and the sign bar shows only when isMyTurnToSign
        // holds. Status 20 also gets the more icon here.
        if (binder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());

            if (isMyTurnToSign()) {
                actionPanel.setSignActionBarMode(true, true);
            } else if ((signFile.getSignStatus() == 30) ||
                    (signFile.getSignStatus() == 40) ||
                    (signFile.getSignStatus() == 0) ||
                    (signFile.getSignStatus() == 20)) {
                actionPanel.setMoreIconMode(true);
            }
        } else if ((signFile.getCurrentSignee() != null) && signFile.getCurrentSignee().getActor().isMyself() &&
                signFile.getSignStatus() == 20) {
            BinderMemberPrivileges memberPrivileges = presenter.getBinderMemberPrivileges();
            // A null privileges object disables signing but still shows the sign bar.
            actionPanel.setSignActionBarMode(true, memberPrivileges != null && memberPrivileges.canSignFile());
        } else if ((signFile.getSignStatus() == 30) ||
                (signFile.getSignStatus() == 40) ||
                (signFile.getSignStatus() == 0)) {
            actionPanel.setMoreIconMode(true);
        } else if (signFile.getSignStatus() == 20) {
            // Status 20 reaches here only when the current signee is not me or is null. A null
            // signee hides the more icon.
            if (signFile.getCurrentSignee() != null && !signFile.getCurrentSignee().getActor().isMyself()) {
                actionPanel.setMoreIconMode(true);
            } else {
                actionPanel.setMoreIconMode(false);
            }
        } else {
            actionPanel.setMoreIconMode(false);
        }
    }

    private void resetSignState() {
        // The stage is written only when it differs from 0.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            AnnotationDataMgr.getInstance().setSignStage(0);
        }

        // All per-sign state is cleared so a later file does not inherit the previous signee or
        // signature paths.
        AnnotationDataMgr.getInstance().setCurrentSignee(null);
        AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
        AnnotationDataMgr.getInstance().setMySignaturePath(null);
        AnnotationDataMgr.getInstance().setMyInitialPath(null);
        AnnotationDataMgr.getInstance().setAnonymousSign(false);
    }

    private void updateAccordingToSignStatus2() {
        Log.i(TAG, "updateAccordingToSignStatus() called");
        // The stage is read when the posted runnable runs, not when this is called. Stages other
        // than 1, 2 and 4 do nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    //==============================================================
    // Pagination
    //==============================================================

    final void updatePageIndicator() {
        int pageIndex = pager.getCurrentItem();
        int pageCount = pagerAdapter.getCount();

        // Outside signing (stage 0), the indicator counts within the current file rather than the
        // whole pager. For example, pager item 7 of 12 that is page index 1 of a 4-page file shows
        // "2 of 4".
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            EntityBase entity = pagerAdapter.getPage(pageIndex);
            if (entity instanceof BinderPage) {
                BinderFile file = ((BinderPage) entity).getFile();
                // A file with no pages keeps the pager-wide index and count.
                if (file != null && file.getPageCount() > 0) {
                    pageIndex = file.getPages().indexOf(entity);
                    pageCount = file.getPageCount();
                }

                actionPanel.setPaginationVisible(true);
            } else {
                actionPanel.setPaginationVisible(false);
            }
        }

        actionPanel.setPaginationText(
                ApplicationDelegate.getString(R.string.page_index_of_page_number, pageIndex + 1, pageCount),
                pageCount != 1);
        actionPanel.updateNavigationButtons(pageIndex, pageCount);

        // Per-file outer controls are refreshed only in read-only or folder mode, where
        // setControlsVisible can show them.
        if (isReadOnly || isFolderOpened) {
            updatePageControls(pageIndex, pageCount);
        }
    }

    //==============================================================
    // Camera
    //==============================================================

    private void adjustPagerTopMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) pager).getLayoutParams();
        // The margin is changed on the existing params object, so it applies at the next layout
        // pass.
        params.topMargin = ((int) getResources().getDimension(R.dimen.action_bar_height));
    }

    /**
     * Starts the floating window service, asking for the overlay permission first if needed.
     */
    private void startFloatingCamera(int hint) {
        Log.i(TAG, "startFloatingCamera: cameraId={}", hint);
        // On M and later, without overlay permission, the settings screen is opened under
        // REQUEST_DRAW_ON_FLOATING_NOTE and no camera starts on this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, REQUEST_DRAW_ON_FLOATING_NOTE);
        } else {
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(getContext(), FloatingWindowService.class);
                // The connection is created once and reused until stopFloatingCamera clears it.
                if (floatingServiceConnection == null) {
                    floatingServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            Log.i(TAG, "onServiceConnected");
                            // The service may connect after the activity is gone. Its camera view
                            // is not attached in that case.
                            if (getActivity() == null) {
                                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                                return;
                            }
                            FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) service;
                            floatingWindowService = binder.getFloatingWindowService();
                            floatingWindowService.setOnFloatingWindowListener(PagerFragmentImpl.this);

                            setCameraView(floatingWindowService.getCameraView());
                            actionPanel.onCameraStarted();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            Log.i(TAG, "onServiceDisconnected");
                            floatingWindowService.setOnFloatingWindowListener(null);
                            floatingWindowService = null;
                            setCameraView(null);
                            actionPanel.onCameraStopped();
                        }
                    };
                }
                intent.putExtra("cameraId", hint);
                intent.putExtra("statusBarHeight", UIDevice.
                        getStatusBarHeight(getActivity()));
                // BIND_AUTO_CREATE creates the service if it is not already running. The camera
                // view arrives in onServiceConnected, not here.
                context.bindService(intent, floatingServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Stops the camera and releases the service connection.
     */
    private void stopFloatingCamera() {
        // There is nothing to stop before the service has connected.
        if (floatingWindowService == null) {
            Log.w(TAG, "stopFloatingCamera: floating window service is not registered!");
            return;
        }

        Context context = getContext();
        if (context != null) {
            if (floatingServiceConnection != null) {
                floatingWindowService.stopCamera();
                // unbind
                context.unbindService(floatingServiceConnection);
                // Clearing the connection makes the next start build a fresh one instead of
                // rebinding a connection that was unbound.
                floatingServiceConnection = null;
            }
            // The service is stopped even when no connection was held, so a service that is
            // started but unbound also ends.
            context.stopService(new Intent(context, FloatingWindowService.class));
        }
    }

    /**
     * Starts the full screen camera.
     */
    private void startFullScreenCamera(int cameraId) {
        Log.i(TAG, "startFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.startFullscreenCamera(cameraId);
                setCameraView(actionPanel.getCameraView());
                // The cast is inside the try, so a panel of another type lands in the catch below.
                // Annotation is stopped so it does not run under the camera.
                if (((PageDetailPanel) actionPanel).isAnnotationActive()) {
                    ((PageDetailPanel) actionPanel).stopAnnotation();
                }
            } catch (Exception e) {
                // In clip mode, any failure to start the camera finishes the whole activity.
                // Otherwise the failure is ignored.
                if (isClipMode()) {
                    getActivity().finish();
                }

            }
        }
    }

    /**
     * Stops the full screen camera.
     */
    private void stopFullScreenCamera(boolean bUpdatePageList) {
        Log.i(TAG, "stopFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.stopFullscreenCamera(bUpdatePageList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The camera view is cleared even if stopping threw.
        setCameraView(null);
    }

    //==============================================================
    // Sign
    //==============================================================

    private boolean isMyTurnToSign() {
        SignatureFile signFile = presenter.getCurrentSignFile();
        if (signFile == null) {
            return false;
        }

        BinderSignee currentSignee = signFile.getCurrentSignee();
        BinderSignee mySignee = signFile.mySignee();
        if (currentSignee == null || mySignee == null || !currentSignee.equals(mySignee)) {
            return false;
        }

        return signFile.getCurrentSignee().getStatus() == 2;
    }

    //==============================================================
    // Others
    //==============================================================

    /**
     * Set the camera view.
     */
    private void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        // The clip client receives the same camera view, including null on stop.
        if (clipClient != null) {
            clipClient.setCameraView(cameraView);
        }
    }

    private boolean isClipMode() {
        Bundle args = getArguments();
        // Missing arguments mean not clip mode.
        return args != null && args.getBoolean("binder-clip", false);
    }

    private Parcelable getFolderArgument() {
        Bundle args = getArguments();
        return args != null ? args.getParcelable("folder") : null;
    }

    private void showViewFileDialog(BinderFile file, String title, String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.View, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // This fragment handles both buttons and supplies the dialog view.
        builder.setView(this);

        Bundle args = new Bundle();
        BinderFileVO fileVO = new BinderFileVO();
        fileVO.copyFrom(file);
        // The file is copied into a VO under "entity" so the dialog callbacks can identify it.
        args.putParcelable("entity", Parcels.wrap(fileVO));
        builder.setExtras(args);

        final String TAG_ALERT_DIALOG = "enter_password_dlg";
        showDialog(builder.create(), TAG_ALERT_DIALOG);
    }

    private boolean isCopyToEnabled() {
        boolean enabled = Flaggr.getInstance().isEnabled(R.bool.enable_copy_to);

        // With no chat config, only the feature flag decides.
        if (chatConfig != null) {
            enabled = enabled && chatConfig.isCopyToEnabled();
        }

        return enabled;
    }

    private void setControlsVisible(boolean visible) {
        if (actionPanel != null) {
            // The action panel is the inverse of the outer controls: it hides when they show.
            actionPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (actionButtonsView != null) {
            actionButtonsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (pageTitleView != null) {
            pageTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (leftArrow != null) {
            leftArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (nextButtonIcon != null) {
            nextButtonIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (paginationView != null) {
            paginationView.setVisibility(visible ? View.VISIBLE : View.GONE);
            paginationView.setDirty(isDirty);
        }

        if (pagerButtonsLayout != null) {
            // The pager buttons and the index title need read-only mode as well as visible.
            pagerButtonsLayout.setVisibility(visible && isReadOnly ? View.VISIBLE : View.GONE);
        }

        if (pageIndexTitle != null) {
            pageIndexTitle.setVisibility(visible && isReadOnly ? View.VISIBLE : View.GONE);
        }
    }

    private void bindViews(View view) {
        actionButtonsView = view.findViewById(R.id.outer_extra_titlebar);

        // Some of these views may be absent from the inflated layout.
        closeButton = (TextView) view.findViewById(R.id.outer_page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        pageTitleView = (TextView) view.findViewById(R.id.outer_txt_page_title);

        leftArrow = (ImageView) view.findViewById(R.id.outer_left_arrow);
        if (leftArrow != null) {
            leftArrow.setOnClickListener(this);
        }
        nextButtonIcon = (ImageView) view.findViewById(R.id.outer_right_arrow);
        if (nextButtonIcon != null) {
            nextButtonIcon.setOnClickListener(this);
        }
        paginationView = (PaginationView) view.findViewById(R.id.outer_pagination_view);
        // paginationView is dereferenced without a check, so the layout must contain it. The views
        // above may be absent.
        paginationView.setOnClickListener(this);
        actionButton1 = (TransactionButton) view.findViewById(R.id.outer_btn_action_1);
        actionButton2 = (TransactionButton) view.findViewById(R.id.outer_btn_action_2);
        actionButton3 = (TransactionButton) view.findViewById(R.id.outer_btn_action_3);
        pageIndexTitle = (TextView) view.findViewById(R.id.outer_page_index_title);
        pagerButtonsLayout = view.findViewById(R.id.outer_layout_pager_buttons);
    }

    private void updatePageControls(int pageIndex, int pageCount) {
        int totalPageCount = pagerAdapter.getCount();
        int position = pager.getCurrentItem();

        // pageIndex and pageCount are within the current file;
        // position and totalPageCount are within the entire pager.

        // 1-based index of the current file among all files.
        int sequence = 1;
        List<BinderFile> files = getFiles();
        BinderFile selectedFile = toFile(getCurrentPage());

        // If the current file is not in the list, sequence stays 1, so only Next can appear and
        // the title reads file 1.
        int size = files.size();
        for (int i = 0; i < size; i++) {
            if (selectedFile.equals(files.get(i))) {
                // Converts the 0-based list index to the 1-based sequence. For example, a match at
                // i = 2 gives sequence 3.
                sequence += (i);
                break;
            }
        }

        if (paginationView != null) {
            // Hide the pagination text view if there is only one page in the file
            paginationView.setVisibility(pageCount == 1 ? View.INVISIBLE : View.VISIBLE);
            paginationView.setText(ApplicationDelegate.getString(R.string.page_index_of_page_number,
                            pageIndex + 1, pageCount)
            );
        }

        if (leftArrow != null) {
            leftArrow.setVisibility(pageIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        if (nextButtonIcon != null) {
            nextButtonIcon.setVisibility(pageIndex + 1 == pageCount ? View.INVISIBLE : View.VISIBLE);
        }

        if (actionButton1 != null) {

            // The first two action buttons appear only on the very last page of the whole pager,
            // and only when read-only.
            actionButton1.setVisibility(position + 1 == totalPageCount && isReadOnly ? View.VISIBLE : View.INVISIBLE);
        }

        if (actionButton2 != null) {
            actionButton2.setVisibility(position + 1 == totalPageCount && isReadOnly ? View.VISIBLE : View.INVISIBLE);
        }

        boolean visible = true;
        if (actionButton3 != null) {
            String label = null;
            View.OnClickListener listener = null;
            if (pageIndex + 1 == pageCount && sequence < size) {
                visible = true;
                // Next appears only on the last page of a file that has a following file. For
                // example, page 4 of 4 in file 2 of 3.
                label = "Next";
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNextPage();
                    }
                };
            } else if (pageIndex == 0 && sequence > 1) {
                visible = true;
                label = "Previous";
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPrevPage();
                    }
                };
            } else {
                visible = false;
            }

            if (!TextUtils.isEmpty(label)) {
                ((TextView) actionButton3).setText(label);
            }

            actionButton3.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (listener != null) {
                actionButton3.setOnClickListener(listener);
            }
        }

        if (pageIndexTitle != null) {
            pageIndexTitle.setVisibility(isReadOnly ? View.VISIBLE : View.GONE);
            pageIndexTitle.setText(getString(
                    R.string.Viewing_Document,
                    sequence, size
            ));
        }
    }
}
