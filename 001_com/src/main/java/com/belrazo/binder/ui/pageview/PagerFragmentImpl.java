package com.belrazo.binder.ui.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.actionsheet.ActionSheetFragment;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.pdf.BartekscPdfReader;
import com.belrazo.binder.ui.page.pdf.PdfReader;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import members.ParticipantListAdapter;
import org.parceler.Parcels;
import app.share.ShareManager;

public class PagerFragmentImpl extends AbstractPageViewFragment implements OnActionPanelListener, ActionPanelCallback, it.sephiroth.android.library.widget.a_2.d_2, PagerView, BelrazoClipClient.OnRecordListener, ChooseFieldDialogFragment.ChooseFieldListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, CalriZoLayer.CalriZoDragListener {
    public static final String TAG = "PageView";

    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;

    public static final String FORCE_READ = "force_read";
    public static final String FORCE_READ_BUNDLE = "force_read_bundle";
    public static final String SHOW_GROUP_INDICATOR = "show_group_indicator";
    public static final String BACK_TO_FORCE_READ_LIST = "back_to_force_read_list";
    public static final String READ_TIME = "read_time";

    public static final String READ_FILE_ID = "read_file_id";
    public static final String READ_RESULT = "read_result";

    /**
     * Computed once when the class loads, so a later change to the client limit is not seen. The
     * long cast truncates: a max of 1000 gives 850 and 900.
     */
    private static final long FILE_SIZE_MAX = UserCapUtil.getClientFileSizeMax();
    private static final long FILE_SIZE_85_PERCENT = (long) (FILE_SIZE_MAX * 0.85);
    private static final long FILE_SIZE_90_PERCENT = (long) (FILE_SIZE_MAX * 0.90);

    final Handler handler = new Handler();

    private EntityBase entity2;

    PageDetailActionPanel actionPanel;
    private View commentsLayout;

    private PagerPresenter presenter;
    private BelrazoClipClient clipClient;
    private boolean clipEnabled = false;
    private RecordService recordService;

    private PopupWindow popupWindow;
    private boolean deleteDialogSuppressed = false;

    private View actionButtonsView;
    private TextView closeButton;
    private TextView pageTitleView;
    private ImageView leftArrow;
    private ImageView nextButtonIcon;
    private PaginationView paginationView;
    private TransactionButton actionButton1;
    private TransactionButton actionButton2;
    private View pagerButtonsLayout;
    private BinderTransaction.Step currentStep;
    private TextView pageIndexTitle;
    private TransactionButton actionButton3;

    private boolean isFolderOpened = false;
    private PdfReader pdfReader;

    /**
     * If the activity is gone when the service connects, recordService stays null. A later
     * screen-capture result then starts no recording.
     */
    private ServiceConnection recordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected");
            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }
            RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
            recordService = binder.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected");
            recordService = null;
        }
    };
    private FloatingWindowService floatingWindowService;
    private ServiceConnection floatingServiceConnection;
    private String pendingId;
    private ChooseFieldDialogFragment chooseFieldDialog;
    private int cameraId;
    private CameraView cameraView = null;
    private int cameraState = 0;
    private boolean cameraVisible = false;
    private EmojiconAutoMentionedTextView mentionTextView;
    private ParticipantListAdapter mentionAdapter;
    private View mentionView;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private AlertDialogFragment deleteFileAlertDialog;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clipEnabled is true only on API 21 and up, where MediaProjection exists; the
        // screen-capture path relies on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipEnabled = true;
        } else {
            clipEnabled = false;
        }
        presenter = new PageViewPresenter();
        ((MvpPresenter) presenter).initialize(binder);
        mentionAdapter = new ParticipantListAdapter(getActivity(), new ArrayList<>());
        // The controller is looked up by binder id under the "ChatController" key and may be null.
        // Then chatConfig stays null and onViewCreated skips the tool config.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // This runs only when state is restored, a page entity is set and the sign stage is not 0.
        // It is posted because actionPanel is assigned only in onViewCreated, and the runnable
        // uses it.
        if (savedInstanceState != null && entity != null && AnnotationDataMgr.getInstance().getSignStage() != 0) { // Config changed
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // entity is cast to BinderPage, so this path assumes the restored entity is a
                    // page.
                    SignatureFile signFile = ((BinderPage) entity).getSignatureFile();
                    presenter.reloadPages(signFile);

                    pager.jumpTo(entity);

                    actionPanel.showSignPanel(true); // to show the correct action bar
                    updatePageIndicator();
                    actionPanel.hideSubPanel();
                    actionPanel.showSignBar(false);

                    // The stage is read again when the runnable runs, not captured in onCreate.
                    final int signStage = AnnotationDataMgr.getInstance().getSignStage();
                    if (signStage == 3) {
                        // The sign bar is shown only for status 20 when a current signee exists
                        // and that signee is the current user.
                        if (signFile.getSignStatus() == 20 && signFile.getCurrentSignee() != null && signFile.getCurrentSignee().getActor().isMyself()) {
                            actionPanel.showSignBar(true);
                        }
                        updateSignActionPanel(signFile);
                        actionPanel.setTitle(signFile.getName());
                    } else if (isAllElementSigned(null)) {
                        actionPanel.showSignBar(true);
                    }

                }
            });
        }

        Bundle args = getArguments();
        if (args != null) {
            // These fields take the argument flags as they stand: FORCE_READ, SHOW_GROUP_INDICATOR
            // and BACK_TO_FORCE_READ_LIST in that order.
            isReadOnly = args.getBoolean(FORCE_READ, false);
            isDirty = args.getBoolean(SHOW_GROUP_INDICATOR, false);
            isSaving = args.getBoolean(BACK_TO_FORCE_READ_LIST, false);

            String stepId = args.getString("step_id");
            // A step is built only for a non-empty "step_id". Otherwise currentStep stays null and
            // updateActionButtons gets null.
            if (!TextUtils.isEmpty(stepId)) {
                currentStep = new BinderTransaction.Step();
                currentStep.setObjectId(binder.getUserBinder().getBinderId());
                currentStep.setId(stepId);
            }

            if (pagerVO != null) {
                pagerVO.setOpenedFileOnly(isSaving);
            }
        }

        if (folder != null && folder.getType() == 20) {
            isFolderOpened = true;
        }
        // requireContext throws if the fragment is not attached.
        pdfReader = new BartekscPdfReader(requireContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (clipEnabled && isClipMode()) {
            actionPanel.prepareClip(true);
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        commentsLayout = rootView.findViewById(R.id.layout_comments_layout);
        ViewStub actionPanelStub = rootView.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.page_detail_action_panel);
        // A ViewStub can be inflated only once; it leaves the hierarchy after inflate, so this
        // must run once per view.
        View inflated = actionPanelStub.inflate();
        actionPanel = inflated.findViewById(R.id.MX_PageDetail_ActionPanel);
        // Without edit access, annotation, page recording and comments are all disabled. With it,
        // page recording follows isFileClipAllowed.
        if (!hasEditAccess()) {
            actionPanel.updateAnnotationButton(false, false);
            actionPanel.setPageRecEnabled(false);
            actionPanel.setCommentsEnabled(false);
        } else {
            actionPanel.setPageRecEnabled(isFileClipAllowed());
        }
        actionPanel.setOnActionPanelEventListener(this);
        actionPanel.setCallback(this);

        actionPanel.setDefaultPenSize(4);
        // Default colors index COLORS, which needs at least seven entries.
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setOnRecordStatusListener(this);

        initEmojiconAutoMentionedTextView();

        actionPanel.setVideoClipEnabled(clipEnabled);
        // This runs after the edit-access setup, so the chat config's annotation flag overrides
        // the button state set above.
        if (chatConfig != null) {
            actionPanel.applyTools(chatConfig.getAnnotationToolsConfig());
            actionPanel.updateAnnotationButton(chatConfig.isAnnotationEnabled(), false);
        }

        super.getCurrentItemIndex();
        bindViews(rootView);
        updateActionButtons(currentStep, true);

        // Controls are visible only when read-only or when a folder of type 20 was opened.
        final boolean invisible = !isReadOnly && !isFolderOpened;
        setControlsVisible(!invisible);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // Hide the action sheet left over when the view is recreated
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheetFragment) {
            ((ActionSheetFragment) fragment).removeFromManager();
        }

        // Each primary page change refreshes the indicator, sign state and position comments. The
        // listener is cleared in onDestroyView.
        pagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePageIndicator();
                updateAccordingToSignStatus2();
                refreshCalriZoState();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view is torn down keeps the popup from outliving its window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (presenter != null) {
            presenter.onViewDestroy();
        }

        // This is cleared before super so the adapter stops calling into views being destroyed.
        pagerAdapter.setOnPrimaryItemChangedListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // presenter is set to null after cleanup. Later callbacks check it for null and do
            // nothing.
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        // Unbinding happens only once the service has connected; recordService is null otherwise.
        if (recordService != null) {
            getContext().unbindService(recordServiceConnection);
            recordServiceConnection = null;
        }
        stopFloatingCamera();
        stopFullScreenCamera(false);
        resetSignState();

        // This ends the share session that setActivity tied to this fragment's activity.
        ShareManager.getInstance().cancel();

        if (clipClient != null) {
            clipClient.setOnRecordListener(null);
            clipClient = null;
        }

        if (actionPanel != null) {
            actionPanel.setOnActionPanelEventListener(null);
            actionPanel = null;
        }

        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // These request codes must match the ones used when requesting. Single-permission cases
        // check only the first result, and an empty array, as from a cancelled request, counts as
        // denied.
        switch (requestCode) {
            case 104: // record audio
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doRecord(true);
                }
                break;
            case 110: // camera
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "REQUEST_CODE_CAMERA_PERMISSION: mCameraId={}", cameraId);
                    startFullscreenCamera();
                }
                break;
            case 119: // external storage
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrentPage();
                }
                break;
            case 10104: // clip permissions
                // Clip needs every permission granted. An empty results array leaves granted true.
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "onRequestPermissionsResult, do not show clip action panel: permissions={}, results={}", permissions, grantResults);
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    actionPanel.prepareClip(false);
                }
                break;
        }
    }

    @Override
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 129: // screen capture
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                } else {
                    // The projection is taken only while recordService is bound; otherwise the
                    // user's consent result is dropped.
                    if (recordService != null) {
                        MediaProjectionManager mediaProjectMgr =
                                (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // getMediaProjection needs the exact resultCode and intent from the
                        // consent screen.
                        MediaProjection mediaProject = mediaProjectMgr.getMediaProjection(resultCode, intent);
                        recordService.setMediaProject(mediaProject);

                        doRecord(true);
                    }
                }
                break;
            case 109: // overlay permission
                // Settings.canDrawOverlays exists only from API 23, hence this check.
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                        actionPanel.setFloatingCameraEnabled(true);
                        startFloatingCamera(cameraId);
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                        actionPanel.setFloatingCameraEnabled(false);
                    }
                }
                break;
            case 125: // decline sign
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the intent is expected to be non-null and to carry the reason.
                    String reason = intent.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            case REQUEST_CODE_CHOOSE_WEB_NOTE:
                if (presenter != null) {
                    // page stays null when there is no intent or the "entity" extra is not a
                    // BinderPageVO.
                    BinderPage page = null;
                    if (intent != null) {
                        Object object = Parcels.unwrap(intent.getParcelableExtra("entity"));
                        if (object instanceof BinderPageVO) {
                            page = new BinderPage();
                            page.setId(((BinderPageVO) object).getItemId());
                            page.setObjectId(((BinderPageVO) object).getObjectId());
                        }
                    }
                    // This releases the lock taken in openWebEditor, whatever the result code.
                    presenter.lockWebEditor(page, "", false);
                    // The note is updated only on RESULT_OK with the update action.
                    if (resultCode == Activity.RESULT_OK&&"com.belrazo.action.UPDATE_WEB_NOTE".equals(intent.getAction())) {
                        Uri localUri = intent.getData();
                        if (localUri != null) {
                            // The URI is copied to a cache file path because the presenter takes a
                            // path.
                            String localPath = FileUriParser.uriToCacheFilepath(getActivity(),localUri);
                            presenter.updateWebNote(page, localPath);
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void notifyPagerEmpty() {
        // An empty pager closes the view the same way the close button does.
        onPageCloseClick(null);
    }

    public void notifyFileUpdated(BinderFile binderFile) {
        final PageFragment fragment = getPrimaryFragment();
        if (null != fragment) {
            fragment.notifyFileUpdated(binderFile);
        }

        if (presenter != null) {
            presenter.checkLockedFile(binderFile);
        }
    }

    public boolean showFileDeleteDialog() {

        // The suppression flag is one-shot: it swallows a single call and resets.
        if (deleteDialogSuppressed) {
            deleteDialogSuppressed = false;
            return false;
        }

        // Only one delete dialog exists at a time. While it shows, further calls return true
        // without a new dialog, and onDismiss clears the reference.
        if (deleteFileAlertDialog == null) {
            final AlertDialogFragment.Builder builder =
                    new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore));
            builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK), this);
            builder.setOnDismissListener(this);
            deleteFileAlertDialog = builder.create();
            super.showDialog(deleteFileAlertDialog, "delete_file_alert_dlg");
        }
        return true;
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        // The tag check keeps other dialogs, such as "rotate_page_dlg", from closing the view.
        if ("delete_file_alert_dlg".equals(dialog.getTag())) {
            deleteFileAlertDialog = null;
            closeView();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage binderPage, String url, String password, final String expireDate) {
        if (presenter != null) {
            ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderPage.getBinderId(), "ChatController");
            // A host share listener takes precedence; the built-in share sheet is used only when
            // none is set.
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(url, expireDate));
                return;
            }
            // ShareManager is a singleton, so any previous share is cancelled before it is
            // reconfigured.
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(binderPage);
            // Annotations count as present when the page has at least one element.
            boolean hasAnno = ((PageElementsDataProvider) presenter).getPageElements(binderPage).size() > 0;
            ShareManager.getInstance().showShareOptions(true, hasAnno, url, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if (presenter != null) {
            presenter.handleShareResourceFailed(errorCode, errorMessage);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String url, String password, final String expireDate) {
        if (presenter != null) {
            // A true result means the presenter consumed the URL, and the share sheet is skipped.
            if (presenter.handleShareResource(url, password, expireDate)) {
                return;
            }
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(binderFile);

            // Signature files are shared with the annotation flag false and mode 2; other files
            // use mode 3.
            if (binderFile instanceof SignatureFile) {
                ShareManager.getInstance().showShareOptions(true, false, url, 2);

            } else {
                boolean hasAnno = BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, binderFile);
                ShareManager.getInstance().showShareOptions(true, hasAnno, url, 3);
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if (presenter != null) {
            if (presenter.handleShareResourceFailed(errorCode, errorMessage)) {
                return;
            }
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void showRotatePageConfirm(final BinderPage page) {
        final AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Rotate_Page_Warning));
        builder.setPositiveButton(ApplicationDelegate.getString(android.R.string.ok), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel));
        Bundle extras = new Bundle();
        EntityVO pageVo = new BinderPageVO();
        pageVo.setItemId(page.getId());
        pageVo.setObjectId(page.getObjectId());
        // The page is passed by id and object id, wrapped with Parceler under "entity". The
        // positive button reports back to this fragment.
        extras.putParcelable("entity", Parcels.wrap(pageVo));
        builder.setExtras(extras);

        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, "rotate_page_dlg");
    }

    @Override
    public void refreshTitle() {
        EntityBase page = getCurrentPage();
        updatePageTitle(page);
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBinderTodoRequestFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderPageCopyRequestSuccess(UserBinder binder) {
        notifyCopyFileListener(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess(UserBinder binder) {
        notifyCopyFileListener(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }


    @Override
    public void openWebEditor(BinderPage binderPage, String fileId) {
        if (presenter != null) {
            // The lock taken here is released in onActivityResult for
            // REQUEST_CODE_CHOOSE_WEB_NOTE.
            presenter.lockWebEditor(binderPage, fileId, true);
        }
    }

}
