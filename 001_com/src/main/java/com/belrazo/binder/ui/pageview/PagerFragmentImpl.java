/*
 * Drives the full-screen viewer for a binder's pages and files. It hosts the pager inherited from
 * AbstractPageViewFragment and inflates a PageDetailActionPanel whose events land here. It also
 * creates a PagerPresenter, which does the server work and reports back through the PagerView
 * methods. On top of browsing it runs several modes that share fields: screen-clip recording
 * through a bound RecordService and a clip client, floating or full-screen camera overlays,
 * position comments with mentions, force-read transaction buttons, and an e-signature flow whose
 * stage lives in AnnotationDataMgr. Many UI updates are posted to a Handler so they run after the
 * pager has swapped its primary PageFragment. Camera, recording and sign state are torn down in
 * onDestroy, and sign state is also reset whenever the viewer is closed.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import annotation.tools.AnnotationToolsFragment;
import app.actionsheet.ActionSheetFragment;
import app.chooser.SelectBinderFragment;
import app.folderchooser.SelectFolderFragment;
import app.mivoza.ClipShareFragment;
import app.share.ShareManager;
import app.signing.AnonymousSignSuccessFragment;
import app.signing.DeclineSignFragment;
import app.signing.SignStatusFragment;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files2.FileInfoFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.pdf.BartekscPdfReader;
import com.belrazo.binder.ui.page.pdf.PdfReader;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeReorderFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.MethodWrapper;
import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;
import members.ParticipantListAdapter;
import net.londatiga.android.ActionItem;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;
import signer.ChooseSignerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each interface it implements is one collaborator's callback path: the action panel's listener
 * and callback, the PagerView contract the presenter calls, the thumbnail strip, the clip
 * recorder, the sign field chooser, the floating camera window, the record status widget and the
 * position comment drag layer.
 */
public class PagerFragmentImpl extends AbstractPageViewFragment implements OnActionPanelListener, ActionPanelCallback, AdapterView.OnItemClickListener, PagerView, BelrazoClipClient.OnRecordListener, ChooseFieldDialogFragment.ChooseFieldListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    public static final String TAG = "PageView";

    /**
     * Request code handed to WEditorFragment.showUpdateWebNote in onLockWebEditorSuccess, where it
     * is written as the literal 102; onActivityResult uses it to release the editor lock and
     * upload the edited note.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;

    /**
     * Argument keys read in onCreate; they decide whether the outer force-read controls replace
     * the action panel and how the transaction buttons behave.
     */
    public static final String FORCE_READ = "force_read";
    public static final String FORCE_READ_BUNDLE = "force_read_bundle";
    public static final String SHOW_GROUP_INDICATOR = "show_group_indicator";
    public static final String BACK_TO_FORCE_READ_LIST = "back_to_force_read_list";
    public static final String READ_TIME = "read_time";

    /**
     * READ_TIME, READ_FILE_ID and READ_RESULT name the extras that updateActionButtons puts on the
     * result Intent when backToForceReadList is set; that method writes the same strings as
     * literals, so renaming a constant here does not change the extras.
     */
    public static final String READ_FILE_ID = "read_file_id";
    public static final String READ_RESULT = "read_result";

    /**
     * Read once when the class loads. With a 100 MB limit (104857600 bytes), FILE_SIZE_90_PERCENT
     * is 94371840; onRecordTimeTick stops the clip once the file reaches that size, and a limit of
     * 0 or less turns that check off.
     */
    private static final long FILE_SIZE_MAX = UserCapUtil.getClientFileSizeMax();
    private static final long FILE_SIZE_85_PERCENT = (long) (FILE_SIZE_MAX * 0.85);
    private static final long FILE_SIZE_90_PERCENT = (long) (FILE_SIZE_MAX * 0.90);

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
     * posts to it defer work to a later message, after the current lifecycle or pager step has
     * finished.
     */
    final Handler handler = new Handler();

    /**
     * Captured in onRecordStarted so that the finished clip is linked to the page that was showing
     * when recording began, even if the user paged away during the recording.
     */
    private EntityBase recordedEntity;

    PageDetailActionPanel actionPanel;
    private View commentsLayout;

    private PagerPresenter presenter;
    private BelrazoClipClient clipClient;
    /**
     * Set in onCreate to true only from Lollipop on; doRecord refuses to start or stop anything
     * while it is false.
     */
    private boolean clipEnabled = false;
    private RecordService recordService;
    /**
     * True from the moment bindService is issued, so onDestroy unbinds even if onServiceConnected
     * never ran.
     */
    private boolean recordServiceBound = false;

    private PopupWindow popupWindow;
    /**
     * Set just before a user-requested deletion is sent, so that the next showFileDeleteDialog
     * call, which the deletion itself triggers, is swallowed once instead of telling the user
     * their own file is gone.
     */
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
    /**
     * Built from the "step_id" argument with the binder id as its object id; updateActionButtons
     * reads its actions to label the force-read buttons.
     */
    private BinderTransaction.Step currentStep;
    private TextView pageIndexTitle;
    private TransactionButton actionButton3;

    /**
     * True when the opened folder passes the same type-20 test that checkButtons calls inbox and
     * isInRestrictedFolder uses; it keeps the outer page controls visible as in force-read mode.
     */
    private boolean isFolderOpened = false;
    private PdfReader pdfReader;

    /**
     * Fills recordService once RecordService is bound from onPageRecordClick; onActivityResult can
     * hand the screen-capture MediaProjection to it only after this has run.
     */
    private ServiceConnection recordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected");
            // A late connection after the activity is gone leaves recordService null, so no
            // recording is started.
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
    /**
     * cameraId holds the ordinal of the chosen VideoCaptureSource; it is kept so the camera can
     * start again after the CAMERA permission or overlay permission round trip.
     */
    private String pendingId;
    private ChooseFieldDialogFragment chooseFieldDialog;
    private int cameraId;
    private CameraView cameraView = null;
    private int cameraState = 0;
    private boolean cameraVisible = false;
    private EmojiconAutoMentionedTextView mentionTextView;
    /**
     * One adapter serves both the position comment input and the to-do dialog; reloadBinderMembers
     * and reloadBots fill it, and MentionedPeopleUtil resolves mentions against its original
     * values.
     */
    private ParticipantListAdapter mentionAdapter;
    private View mentionView;
    /**
     * Looked up from ActionListenerManager by binder id; it may be null. A null chatConfig makes
     * most of the feature checks below fall back to their default of allowed.
     */
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private AlertDialogFragment deleteFileAlertDialog;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    /**
     * Sets up the presenter, the chat configuration, the force-read arguments and the PDF reader.
     * It also restores the sign UI after a configuration change; actionPanel does not exist yet at
     * this point, so that work is posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clip recording relies on APIs from Lollipop on; older devices keep the record path
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipEnabled = true;
        } else {
            clipEnabled = false;
        }
        presenter = new PageViewPresenter();
        ((MvpPresenter) presenter).initialize(binder);
        mentionAdapter = new ParticipantListAdapter(getActivity(), new ArrayList<>());
        // Returns null when no controller was registered for this binder id; every later use of
        // chatController and chatConfig allows for that.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // The sign stage survives in AnnotationDataMgr across recreation, so a non-NONE stage with
        // saved state means a sign session was interrupted by a configuration change. The restore
        // is posted so that it runs after onViewCreated has inflated actionPanel and the pager
        // exists.
        if (savedInstanceState != null && entity != null && AnnotationDataMgr.getInstance().getSignStage() != AnnotationDataMgr.SIGN_STAGE_NONE) { // Config changed
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SignatureFile signFile = ((BinderPage) entity).getSignatureFile();
                    // Reloading from the sign file puts its pages back in the pager before jumpTo
                    // looks for entity among them.
                    presenter.reloadPages(signFile);

                    pager.jumpTo(entity);

                    // showSignPanel runs first to select the sign action bar; the sub panel and
                    // sign bar are then reset and switched on again only when the checks below
                    // pass.
                    actionPanel.showSignPanel(true); // to show the correct action bar
                    updatePageIndicator();
                    actionPanel.hideSubPanel();
                    actionPanel.showSignBar(false);

                    final int signStage = AnnotationDataMgr.getInstance().getSignStage();
                    // In the CHECK stage the sign bar appears only when the file's sign status is
                    // 20 and the current signee is the user; the action bar and title then follow
                    // the file.
                    if (signStage == AnnotationDataMgr.SIGN_STAGE_CHECK) {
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
            isForceRead = args.getBoolean(FORCE_READ, false);
            showGroupIndicator = args.getBoolean(SHOW_GROUP_INDICATOR, false);
            backToForceReadList = args.getBoolean(BACK_TO_FORCE_READ_LIST, false);

            String stepId = args.getString("step_id");
            // An empty or missing step id leaves currentStep null, and updateActionButtons then
            // hides both transaction buttons.
            if (!TextUtils.isEmpty(stepId)) {
                currentStep = new BinderTransaction.Step();
                currentStep.setObjectId(binder.getUserBinder().getBinderId());
                currentStep.setId(stepId);
            }

            if (pagerVO != null) {
                pagerVO.setOpenedFileOnly(backToForceReadList);
            }
        }

        // Folder type 20 is the same test that isInRestrictedFolder and checkButtons apply; here
        // it switches the outer page controls on.
        if (folder != null && folder.getType() == 20) {
            isFolderOpened = true;
        }
        // Used only by validatePdfPwd, which opens and closes a file just to test a password
        // before the PDF viewer is launched.
        pdfReader = new BartekscPdfReader(requireContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment launched with the "binder-clip" argument opens straight into the clip panel;
        // the true argument appears to differ from the false that onClipClick passes after its
        // permission check.
        if (clipEnabled && isClipMode()) {
            actionPanel.prepareClip(true);
        }
    }

    /**
     * Inflates the action panel from its stub, sets it up from edit access and chat configuration,
     * binds the optional outer controls and hooks the pager's primary-item changes.
     * super.onViewCreated runs first, so the pager and mRootView exist before anything here uses
     * them.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        commentsLayout = rootView.findViewById(R.id.layout_comments_layout);
        ViewStub actionPanelStub = rootView.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.page_detail_action_panel);
        View inflated = actionPanelStub.inflate();
        actionPanel = inflated.findViewById(R.id.MX_PageDetail_ActionPanel);
        // Users without edit access lose annotation, page recording and comments at once; with
        // access, page recording still depends on isFileClipAllowed.
        if (!hasEditAccess()) {
            actionPanel.updateAnnotationButton(false, false);
            actionPanel.setPageRecEnabled(false);
            actionPanel.setCommentsEnabled(false);
        } else {
            actionPanel.setPageRecEnabled(isFileClipAllowed());
        }
        actionPanel.setOnActionPanelEventListener(this);
        actionPanel.setCallback(this);
        // The pager may already show its page (it loads in super.onViewCreated, before the panel
        // existed), so the panel's title is set from it now.
        refreshTitle();

        // Default tool settings: the pen takes entry 3 of AnnotationDataMgr.COLORS, the
        // highlighter and arrow take entry 6, and the sizes are passed through unchanged.
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setOnRecordStatusListener(this);

        // Must follow super.onViewCreated because it looks up the position comment views through
        // mRootView.
        initEmojiconAutoMentionedTextView();

        actionPanel.setVideoClipEnabled(clipEnabled);
        // When a chat configuration exists it overrides the tool mask and the annotation button
        // that the edit-access check above just set.
        if (chatConfig != null) {
            actionPanel.setToolMask(chatConfig.getAnnotationToolsConfig());
            actionPanel.updateAnnotationButton(chatConfig.isAnnotationEnabled(), false);
        }

        super.getCurrentItemIndex();
        // bindViews has to come first: updateActionButtons and setControlsVisible work on the
        // views it finds and skip any that are null.
        bindViews(rootView);
        updateActionButtons(currentStep, true);

        // The outer controls show only in force-read mode or for an opened folder;
        // setControlsVisible hides the action panel whenever it shows them.
        final boolean invisible = !isForceRead && !isFolderOpened;
        setControlsVisible(!invisible);

        if (presenter != null) {
            // Called after the panel is wired because the presenter's callbacks, such as
            // setCommentCount and setBookmarkActivated, reach into actionPanel.
            presenter.onViewCreate(this);
        }

        // Hide the action sheet left over when the view is recreated
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheetFragment) {
            ((ActionSheetFragment) fragment).removeFromManager();
        }

        // The primary item changes after onPageSelected, once the new PageFragment is attached;
        // the indicator, the sign mode of that fragment and the position comment state are
        // refreshed here for that reason. The listener is removed in onDestroyView.
        pagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePageIndicator();
                updateAccordingToSignStatus();
                refreshPositionCommentState();
            }
        });
    }

    /**
     * Closes the anonymous-sign popup so it does not outlive the view, detaches the presenter from
     * the view and removes the pager listener before the superclass tears the views down.
     */
    @Override
    public void onDestroyView() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (presenter != null) {
            presenter.onViewDestroy();
        }

        pagerAdapter.setOnPrimaryItemChangedListener(null);

        super.onDestroyView();
    }

    /**
     * Releases everything that outlives the view: the presenter, the record service binding, both
     * cameras, the shared sign state, the share manager and the clip client.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Local mode is switched off before cleanup, which matches the switch-off in
            // doRecord(false) and onRecordError.
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        // Unbinding happens whenever the service was bound, connected or not.
        if (recordServiceBound) {
            recordServiceBound = false;
            // The connection object is dropped after unbinding, so the record service cannot be
            // bound again by this fragment.
            getContext().unbindService(recordServiceConnection);
            recordServiceConnection = null;
        }
        stopFloatingCamera();
        stopFullScreenCamera(false);
        resetSignState();

        // ShareManager is reached through getInstance, so pending share work is cancelled here
        // rather than left tied to this activity.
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


    /**
     * Each request code retries the action that asked for the permission, and only when the first
     * result was granted; a denial simply ends the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO: // record audio
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doRecord(true);
                }
                break;
            case REQUEST_ACCESS_CAMERA: // camera
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "REQUEST_CODE_CAMERA_PERMISSION: mCameraId={}", cameraId);
                    startFullscreenCamera();
                }
                break;
            case REQUEST_WRITE_STORAGE: // external storage
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrentPage();
                }
                break;
            // Code 10104 comes from onClipClick, which may ask for several permissions together;
            // the clip panel opens only if every one was granted.
            case 10104: // clip permissions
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

    /**
     * Continues flows that left the app: screen capture consent, overlay permission, the
     * decline-to-sign reason and the web note editor.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_FULLSCREEN_CLIP: // screen capture
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                } else {
                    // The projection can only be handed over if the RecordService connection has
                    // already delivered recordService; when it has not, recording does not start.
                    if (recordService != null) {
                        MediaProjectionManager mediaProjectMgr =
                                (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        MediaProjection mediaProject = mediaProjectMgr.getMediaProjection(resultCode, intent);
                        recordService.setMediaProject(mediaProject);

                        doRecord(true);
                    }
                }
                break;
            case REQUEST_DRAW_ON_FLOATING_NOTE: // overlay permission
                // The overlay permission only exists from Android M on; on success the floating
                // camera starts with the cameraId kept from the earlier request.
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
            // Code 125 is the request showAdaptiveUIForResult uses in onClick when the user
            // chooses to decline; the reason string comes back from DeclineSignFragment.
            case 125: // decline sign
                if (resultCode == Activity.RESULT_OK) {
                    String reason = intent.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            case REQUEST_CODE_CHOOSE_WEB_NOTE:
                if (presenter != null) {
                    // The page is rebuilt from only the id and object id carried in the result;
                    // with no Intent it stays null.
                    BinderPage page = null;
                    if (intent != null) {
                        Object object = Parcels.unwrap(intent.getParcelableExtra("entity"));
                        if (object instanceof BinderPageVO) {
                            page = new BinderPage();
                            page.setId(((BinderPageVO) object).getItemId());
                            page.setObjectId(((BinderPageVO) object).getObjectId());
                        }
                    }
                    // The editor lock taken in openWebEditor is released first, whatever the
                    // result, so a cancelled edit does not leave the note locked for other users.
                    presenter.lockWebEditor(page, "", false);
                    if (resultCode == Activity.RESULT_OK&&"com.belrazo.action.UPDATE_WEB_NOTE".equals(intent.getAction())) {
                        Uri localUri = intent.getData();
                        if (localUri != null) {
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
        onPageCloseClick(null);
    }

    /**
     * Lets the visible page redraw for the changed file, then asks the presenter whether the file
     * is now locked.
     */
    public void notifyFileUpdated(BinderFile binderFile) {
        final PageFragment fragment = getPrimaryFragment();
        if (null != fragment) {
            fragment.notifyFileUpdated(binderFile);
        }

        if (presenter != null) {
            presenter.checkLockedFile(binderFile);
        }
    }

    /**
     * Returns false when the call was swallowed by deleteDialogSuppressed and true otherwise. Only
     * one alert exists at a time: it is created only while deleteFileAlertDialog is null and
     * cleared in onDismiss, which also closes the viewer.
     */
    public boolean showFileDeleteDialog() {

        if (deleteDialogSuppressed) {
            deleteDialogSuppressed = false;
            return false;
        }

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
        if ("delete_file_alert_dlg".equals(dialog.getTag())) {
            deleteFileAlertDialog = null;
            closeView();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage binderPage, String url, String password, final String expireDate) {
        if (presenter != null) {
            ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderPage.getBinderId(), "ChatController");
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(url, expireDate));
                return;
            }
            // cancel clears any earlier share before the provider, activity and target are set;
            // showShareOptions is called last because it uses all three.
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(binderPage);
            // Share options offer annotations only when the presenter lists at least one page
            // element for this page.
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
            if (presenter.handleShareResource(url, password, expireDate)) {
                return;
            }
            ShareManager.getInstance().cancel();
            ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setTarget(binderFile);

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
            // A failure the presenter does not handle becomes a long toast asking the user to try
            // again.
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

    /**
     * Copying a page or a file both tell a registered copy listener about the target binder before
     * showing the toast.
     */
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
            presenter.lockWebEditor(binderPage, fileId, true);
        }
    }

    /**
     * Dispatches the positive button of every dialog this fragment shows by its tag. Each dialog
     * carries only the ids of its target in a wrapped VO, so the entity is rebuilt here from the
     * id and object id before the presenter is called.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        String tag = ((DialogFragment) dlg).getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args == null) {
                return;
            }

            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderPageVO) {
                BinderPage page = new BinderPage();
                BinderPageVO vo = (BinderPageVO) obj;
                page.setId(vo.getItemId());
                page.setObjectId(vo.getObjectId());

                if (presenter != null) {
                    presenter.rotatePageConfirmed(page);
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            EditText edit = (EditText) ((DialogFragment) dlg).getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String txt = edit.getText().toString();
            // A name made only of whitespace is ignored, and the dialog's text is passed on
            // untrimmed.
            if (txt.trim().length() > 0) {
                Bundle args = ((DialogFragment) dlg).getArguments();
                if (args == null) {
                    return;
                }

                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    BinderPageVO vo = (BinderPageVO) obj;
                    page.setId(vo.getItemId());
                    page.setObjectId(vo.getObjectId());

                    if (presenter != null) {
                        presenter.renamePage(page, txt);
                    }
                } else if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO vo = (BinderFileVO) obj;
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());

                    // The sign-file flag saved by showRenameDialog restores the SignatureFile
                    // type, so the presenter renames through the right path.
                    BinderFile binderFile = vo.isSignFile() ? file.toSignatureFile() : file;

                    if (presenter != null) {
                        presenter.renameFile(binderFile, txt);
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args == null) {
                return;
            }

            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderFileVO) {
                BinderFile file = new BinderFile();
                BinderFileVO vo = (BinderFileVO) obj;
                file.setId(vo.getItemId());
                file.setObjectId(vo.getObjectId());

                BinderFile binderFile = vo.isSignFile() ? file.toSignatureFile() : file;

                if (presenter != null) {
                    // Set before deleteFile so that the deleted-file notice this deletion causes
                    // is swallowed by showFileDeleteDialog.
                    deleteDialogSuppressed = true;
                    presenter.deleteFile(binderFile);
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            EditText edit = (EditText) ((DialogFragment) dlg).getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String txt = edit.getText().toString();
            // Unlike rename, only an empty string is rejected here, so a to-do made of spaces is
            // still created.
            if (!TextUtils.isEmpty(txt)) {
                Bundle args = ((DialogFragment) dlg).getArguments();
                if (args == null) {
                    return;
                }

                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderFileVO) {
                    BinderFileVO vo = (BinderFileVO) obj;
                    BinderFile file = new BinderFile();
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());
                    if (presenter != null) {
                        // Mentioned users are resolved against the full member and bot list, not
                        // the filtered view the dropdown last showed.
                        presenter.createTodo(txt, MentionedPeopleUtil.getMentionedUserIds(txt, mentionAdapter.getOriginalValues()), file);
                    }
                } else if (obj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    BinderPageVO vo = (BinderPageVO) obj;
                    page.setId(vo.getItemId());
                    page.setObjectId(vo.getObjectId());
                    if (presenter != null) {
                        presenter.createTodo(txt, MentionedPeopleUtil.getMentionedUserIds(txt, mentionAdapter.getOriginalValues()), page);
                    }
                }
            }
        } else if ("enter_password_dlg".equals(tag)) {
            EditText edit = (EditText) ((DialogFragment) dlg).getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String txt = edit.getText().toString();
            Object obj = Parcels.unwrap(((DialogFragment) dlg).getArguments().getParcelable("entity"));
            BinderFile file = null;
            if (obj instanceof BinderFileVO) {
                file = ((BinderFileVO) obj).toBinderFile();
            }
            // An empty password reopens the password dialog for the same file instead of sending a
            // request.
            if (!TextUtils.isEmpty(txt)) {
                if (presenter != null) {
                    presenter.validatePassword(file, txt);
                }
            } else {
                onEnterPassword(file);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        String tag = ((DialogFragment) dlg).getTag();
        if ("rename_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText edit = (EditText) view.findViewById(R.id.editText);
            edit.setSingleLine();
            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args != null) {
                // The rename field starts with the name showRenameDialog worked out, which is the
                // page name without its extension or a "Page N" label.
                edit.setText(args.getString("defaultText", ""));
            }
            return view;
        } else if ("add_to_do_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_auto_mention_edit, null);

            // The to-do field shares mentionAdapter; typing narrows it through setFilterString.
            AutoMentionedTextView edit = view.findViewById(R.id.editText);
            edit.setAdapter(mentionAdapter);
            edit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionAdapter != null) {
                        ((FilterableArrayAdapter) mentionAdapter).setFilterString(text.toString());
                    }
                }
            });

            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args != null) {
                edit.setText(args.getString("defaultText", ""));
            }
            return view;
        } else if ("enter_password_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_password, null);
            EditText edit = (EditText) view.findViewById(R.id.editText);
            edit.setHint(R.string.Hint_Enter_Password);
            return view;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("PageView", "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);

        // A half-written position comment belongs to the previous page, so it is dropped before
        // the page changes.
        doneCreatePositionComments();
        hideSelectContextMenu();

        EntityBase entity = null;
        CorePagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter != null) {
            Log.i("PageView", "onPageSelected: count={}", this.pagerAdapter.getCount());
            entity = pagerAdapter.getPage(position);
            // Comments apply only to pages; for a file or an empty slot the panel closes, while an
            // open panel on a page is reopened for the new page.
            if (entity == null || entity instanceof BinderFile) {
                hideCommentsView();
            } else if (isCommentsViewShowing()) {
                onPageCommentsClick(null);
            }
            updatePageTitle(entity);
            checkButtons(entity);
        }

        if (actionPanel != null) {
            HListView listView = actionPanel.getPageThumbListView();
            if (listView != null && listView.getAdapter() != null) {
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }

            // In the CHECK stage checkButtons disables the sign button, so it is not recomputed
            // here.
            if (AnnotationDataMgr.getInstance().getSignStage() != AnnotationDataMgr.SIGN_STAGE_CHECK) {
                actionPanel.setSignEnabled(isSignButtonEnabled());
            }
        }

        // count and pageNum default to 1 and stay there when the page has no file, which makes the
        // text read page 1 of 1 and tells setPaginationText it is a single page.
        if (actionPanel != null) {
            int count = 1;
            int pageNum = 1;
            // The sign panel shows positions from the whole pager, which updatePageIndicator works
            // out; otherwise numbering is within the current file.
            if (actionPanel.isSignPanelShown()) {
                updatePageIndicator();
            } else {
                if (entity instanceof BinderPage) {
                    BinderPage page = (BinderPage) entity;
                    // Pages of type 1 show no pagination, matching isPaginationEnabled.
                    if (page.getType() == 1) {
                        actionPanel.setPaginationVisible(false);
                    } else {
                        BinderFile file = page.getFile();
                        if (file != null) {
                            count = file.getPageCount();
                            pageNum = pagerAdapter.getPageNumber(entity);
                        }
                        actionPanel.setPaginationVisible(true);
                    }
                    // During a sign session the count comes from the sign file through the
                    // presenter; otherwise the page's own comment count is shown directly.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        if (presenter != null) {
                            presenter.preShowCommentCount(presenter.getCurrentSignFile());
                        }
                    } else {
                        setCommentCount(page.getCommentCount());
                    }
                }
                else {
                    actionPanel.setPaginationVisible(false);
                    if (presenter != null) {
                        presenter.preShowCommentCount(entity);
                    }
                }
                actionPanel.setPaginationText(ApplicationDelegate.getString(R.string.page_index_of_page_number, pageNum, count), count != 1);
            }
        }

        // Posted so that getPrimaryFragment returns the fragment of the new page; only image pages
        // get the position comment tip and state, and the tip is held back while the clip panel is
        // open.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    Log.w("PageView", "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment primaryFragment = getPrimaryFragment();
                if (primaryFragment == null) {
                    Log.w("PageView", "onPageSelected: cannot get primary fragment!");
                } else {
                    Object currentPage = primaryFragment.getPageContainer();
                    if (currentPage instanceof ImagePageContainer) {
                        if (!actionPanel.isClipPanelShown()) {
                            showPositionCommentTip();
                        }
                        refreshPositionCommentState();
                    }
                }
                // Runs after each selection but does work only once, because
                // handleAutoEnableComment removes its argument.
                handleAutoEnableComment();
            }
        });
    }

    @Override
    public boolean canRotatePage() {
        if (!hasEditAccess()) {
            return false;
        }
        EntityBase currentPage = getCurrentPage();
        if (currentPage instanceof BinderFile) {
            return false;
        }
        return BinderPageUtil.canRotate((BinderPage) currentPage);
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasEditAccess();
    }

    @Override
    public boolean canAddPage() {
        return hasEditAccess() && presenter != null && presenter.hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasEditAccess() && presenter != null && presenter.hasTodo();
    }

    @Override
    public void showRecIndicator(boolean display) {
    }

    @Override
    public void onAnnotationToolsShow(boolean show) {
    }

    @Override
    public void onPageCommentsClick(View v) {
        EntityBase entity = getActiveEntity();
        if (presenter != null && entity != null) {
            presenter.preNavigateToFlow(entity, null, true);
        }
    }

    @Override
    public void navigateToFlow(BinderFlow file, Bundle params, boolean showComments) {
        if (params == null) {
            params = new Bundle();
        }
        if (showComments) {
            Navigator.navigateToHalfFlow(getActivity(), file, params);
        } else {
            Navigator.navigateToFlow(getActivity(), file, params);
        }
    }

    @Override
    public void onPageCloseClick(View v) {
        resetSignState();
        getActivity().finish();
    }

    @Override
    public void onPageDoneClick(View v) {
    }

    @Override
    public void onClipClick() {
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        List<String> permissionsToRequest = new ArrayList<>();
        // true means the permission still has to be requested
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionsToRequest.isEmpty()) {
            Log.d("PageView", "onClipClick, all permissions already granted, prepare clip...");
            actionPanel.prepareClip(false);
        } else {
            requestPermissions(permissionsToRequest.toArray(new String[0]), 10104);
        }
    }

    @Override
    public void onClipFileSelectorClick() {
        presenter.selectClipFile();
    }

    @Override
    public void onPageRecordClick(View v) {
        if (!hasEditAccess()) {
            UIDevice.showToastMessage(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (clipEnabled) {
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
            recordServiceBound = true;
        }
        startScreenRecord();
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(super.binder.getUserBinder());
    }

    @Override
    public void onPageSelectedColorClick(View v) {
    }

    @Override
    public void onAnnotationStarted(int color) {
        PageFragment fragment = getPrimaryFragment();
        if (fragment == null) {
            Log.w("PageView", "onAnnotationStarted: cannot get primary fragment!");
            return;
        }
        fragment.startEdit();

        // The tool style comes from the panel's own list, so panel and page agree on the active
        // tool.
        fragment.setAnnotationTool((ShapeDrawStyle) ((PageDetailPanel) actionPanel).toolStyles.get(color));
    }

    @Override
    public void onAnnotationToolSelected(int position) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setAnnotationTool((ShapeDrawStyle) ((PageDetailPanel) actionPanel).toolStyles.get(position));
        }
    }

    @Override
    public void onAnnotationStopped() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    @Override
    public void onStrokeSizeChanged(int viewWidth, int penWidth) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setStrokeWidth(penWidth);
        }
    }

    @Override
    public void onPageTodoClick(View v) {
    }

    @Override
    public void onPageDeleteClick(View v) {
    }

    @Override
    public void onColorPicked(int color) {
        getPrimaryFragment().setColor(color);
    }

    @Override
    public void onTitleBarClick(View v) {
        openCurrentFileInfo();
    }
    /**
     * Besides facing, the value doubles as a marker: onRecordTimeTick sets it to
     * CAMERA_FACING_FRONT (1) when it stops a clip for size, onRecordStopped then adds the
     * size-limit message, and onStopRec resets it to 0 for a manual stop.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Chooses the target of startFullscreenCamera: true opens the camera inside the panel, false
     * opens the floating window.
     */
    private boolean cameraEnabled = false;

    @Override
    public boolean onPreResumeRec() {
        // Resuming is blocked by any meeting in progress, which is stricter than onClipClick,
        // where audio must also have started.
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
        // -1 tells the panel there is no floating camera service to ask.
        if(floatingWindowService != null) {
            return floatingWindowService.getCameraFacing();
        }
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
        // The panel's clip view pauses and resumes together with the fragment.
        actionPanel.resumeClipView();
    }

    @Override
    public void onPause() {
        super.onPause();
        actionPanel.pauseClipView();
    }

    @Override
    public void onPageSnapClick(View v) {

    }

    @Override
    public void onPageAnnotationClick() {
    }

    @Override
    public void onPageMoreClick(View view) {
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
            showFileMenu(view);
            return;
        }
        // The action panel is hidden while the menu is up; both dismiss listeners show it again.
        setActionPanelVisible(false);

        EntityBase entity = getCurrentPage();
        if (entity == null) {
            return;
        }
        boolean isRestrictedFolder = isInRestrictedFolder();
        boolean isFile = entity instanceof BinderFile;
        ArrayList<ActionItem> quickContent = new ArrayList<ActionItem>();

        // The ActionItem ids are the cases of onPageMenuAction: -10 info, 0 share, 1 copy, 2
        // rotate, 4 delete, 5 rename, 8 original image, 9 to-do, 10 copy address, 11 download.
        quickContent.add(new ActionItem(-10, R.string.File_Info));
        boolean hasEditAccess = hasEditAccess();
        // Share needs the presenter's share option and, with a chat config, its share flag;
        // download and to-do only need their flags when a config exists.
        boolean hasShare = (presenter != null && presenter.hasShareOption()) && (chatConfig == null || chatConfig.isShareFileEnabled());
        boolean hasDownload = chatConfig == null || chatConfig.isDownloadEnabled();
        boolean hasTodo = chatConfig == null || chatConfig.isTodoEnabled();
        boolean delPageAllow = isFileDeleteAllowed(entity);
        boolean renameAllow = isRenameAllowed(entity);

        if (hasEditAccess) {
            if (hasShare) {
                // A page gets Share near the top, while a file gets it after Download, and only
                // when downloading is allowed.
                if (entity instanceof BinderPage) {
                    quickContent.add(new ActionItem(0, R.string.Share));
                }
            }
        }

        if (entity instanceof BinderPage && hasGeoLocation((BinderPage) entity)) {
            quickContent.add(new ActionItem(10, R.string.copy_address));
        }

        // Copy To is hidden in restricted folders, the same type-20 folder test used elsewhere.
        if (!isRestrictedFolder && isCopyToEnabled()) {
            quickContent.add(new ActionItem(1, R.string.Copy_to));
        }

        if (!isFile) {
            if (entity instanceof BinderPage && BinderPageUtil.canSaveToAlbum((BinderPage) entity) && hasDownload) {
                quickContent.add(new ActionItem(11, R.string.Download));
            }
            // Download for a page also needs the page to be savable to the album; Rotate needs
            // edit access and a rotatable page.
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
            // Rename and delete are offered only outside restricted folders, and delete also
            // honors the time window from isFileDeleteAllowed.
            if (!isRestrictedFolder) {
                if (renameAllow) {
                    quickContent.add(new ActionItem(5, R.string.Rename_File));
                }
                if (delPageAllow) {
                    // When the owner has a delegate, only the delegate or the owner sees Delete;
                    // otherwise every editor does.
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
            // Read-only users can still view the original image when the flag allows it.
            if (entity instanceof BinderPage && ((BinderPage) entity).hasOriginalImage() &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
                quickContent.add(new ActionItem(8, R.string.View_Original_Image));
            }
        }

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
            // Each item is added with its action id as the menu item id, so onMenuItemClick can
            // pass item.getItemId() straight to onPageMenuAction.
            PopupMenu popup = new PopupMenu(getActivity(), view);
            for (int i = 0; i < quickContent.size(); i++) {
                ActionItem item = quickContent.get(i);
                popup.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onPageMenuAction(item.getItemId());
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
        // A manual stop clears the size-limit marker, so onRecordStopped does not add the limit
        // message.
        cameraFacing = 0;
        checkButtons(getCurrentPage());
        doRecord(false);
    }


    @Override
    public void onResumeRec() {
        checkButtons(getCurrentPage());
        // Assumes a clip client exists, which holds only after doRecord(true) has run.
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

        cameraId = videoCaptureSource.ordinal();
        cameraEnabled = false;
        startFullscreenCamera();
    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onStartFullScreenCamera: cameraId={}", videoCaptureSource);

        cameraId = videoCaptureSource.ordinal();
        cameraEnabled = true;
        startFullscreenCamera();
    }

    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource videoCaptureSource) {
        Log.i(TAG, "onSwitchCamera: cameraId={}", videoCaptureSource);
        // Only the floating window can switch sides here; with no service the request is ignored.
        if(floatingWindowService != null) {
            floatingWindowService.setFacing(videoCaptureSource.ordinal());
        }
    }

    @Override
    public void onStopCamera() {
        Log.i(TAG, "onStopCamera");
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
            // Page type 20 is what this method treats as a web note.
            return ((BinderPage) entity).getType() == 20;
        }
        return false;
    }

    @Override
    public void onMoreToolsClick(View view) {
        Bundle bundle = new Bundle();
        if (chatConfig != null) {
            bundle.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                AnnotationToolsFragment.class.getName(), bundle);
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_ASSIGN
                || AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE) {
            PageFragment fragment = getPrimaryFragment();
            if (!fragment.isElementSelected()) {
                FragmentManager fm = getChildFragmentManager();
                if (chooseFieldDialog == null) {
                    chooseFieldDialog = new ChooseFieldDialogFragment();
                    chooseFieldDialog.setChooseFieldListener(this);
                }
                // The dialog instance is reused; show is skipped while its dialog is still on
                // screen, so a quick double tap does not stack two choosers.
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
        // The pager's files may arrive (a file card selected) before the panel is inflated.
        if (actionPanel != null) {
            ((PageDetailPanel) actionPanel).updatePanels(true);
        }
        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsLayout);
        }
    }

    public boolean isCommentsViewShowing() {
        // Gives false before the view is created, so callers need no null check.
        if (commentsLayout == null) return false;
        return commentsLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    @Override
    public void onPlayVideo(String videoUrl, String videoName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", videoUrl, videoName);
        if (!android.text.TextUtils.isEmpty(videoUrl)) {
            Context context = ApplicationDelegate.getContext();
            UIDevice.playVideo(context, Uri.parse(videoUrl));
        }
    }


    public void onRecordStarted() {
        // Rotation is locked again here in case the recording started through a path that did not
        // lock it; the page captured now is the one the clip will be attached to.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.enableRecording();
        }
        recordedEntity = getCurrentPage();
    }

    public void onRecordStopped(String path, long startTime) {
        // Reads the clip's duration and video size, then opens the clip share screen with
        // everything it needs to upload. In clip mode the activity finishes afterwards. An empty
        // path skips the share screen but still hides the progress shown by doRecord(false).
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (!android.text.TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            boolean isSuccess = false;
            long duration = 0;
            int video_width = 0;
            int video_height = 0;
            try {
                fis = new FileInputStream(path);
                // The retriever reads through the open file descriptor, and the stream is closed
                // in finally once the metadata has been read.
                retriever.setDataSource(fis.getFD());
                String dutr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String vw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String vh = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // A missing metadata value makes the parse throw, which leaves that field and
                // those after it at 0 but still counts as success; for example, no duration means
                // width and height are not read either.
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
                    // From Android Q the retriever is closed, and on older releases it is
                    // released.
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
            // The name is the localized Clip label formatted with today's date as MM-dd-yyyy, plus
            // ".mp4".
            bundle.putString("recordName", ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy")) + ".mp4");
            bundle.putString("path", path);
            bundle.putInt("video_width", video_width);
            bundle.putInt("video_height", video_height);

            // Only the binder's object id is sent as the owning entity; the page or file the clip
            // belongs to follows separately.
            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(binder.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(entityVO));

            // The share screen can still open from the application context after the activity has
            // gone.
            Context context = getActivity();
            if (context == null) {
                context = ApplicationDelegate.getContext(); // may be activity is destoryed.
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }
            // Pages and files use different keys, so the share screen can tell which one the clip
            // was recorded on.
            if (recordedEntity != null) {
                if (recordedEntity instanceof BinderPage) {
                    BinderPageVO pageVo = new BinderPageVO();
                    pageVo.copyFrom((BinderPage) recordedEntity);
                    bundle.putParcelable("BinderPageVO", Parcels.wrap(pageVo));
                } else if (recordedEntity instanceof BinderFile) {
                    BinderFileVO fileVo = new BinderFileVO();
                    fileVo.copyFrom((BinderFile) recordedEntity);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVo));
                }
            }
            // 1 adds the clip file size limit message
            if (cameraFacing == 1) {
                bundle.putString("message", ApplicationDelegate.getString(R.string.Clip_file_size_limit,
                        String.format("%dMB", FILE_SIZE_MAX / (1024 * 1024))));
            }
            // The folder argument, when present, is passed through so the clip is saved into the
            // same folder.
            if (getFolderArgument() != null) {
                bundle.putParcelable("folder", getFolderArgument());
            }
            bundle.putBoolean("Show_Share", (presenter != null && presenter.hasShareOption()) ? true : false);
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ClipShareFragment.class, bundle);
        }
        ((MXFragment) this).hideProgress();

        // A viewer opened only to record a clip has nothing more to show once the share screen is
        // up.
        if (isClipMode() && getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onRecordPaused() {
        // Annotation tools are locked while paused so the frozen recording does not miss drawing,
        // and unlocked on resume.
        actionPanel.lockTools();
    }

    public void onRecordResumed() {
        actionPanel.unlockTools();
    }

    public void onRecordError() {
        // Leaves the same state as a normal stop: local mode off and rotation unlocked.
        if (presenter != null) {
            presenter.setLocalMode(false);
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    public Bitmap onCreateVideoWatermark(Bitmap  videoBackground) {
        // Returns null when the watermark is disabled by flag or branding, so the caller records
        // without one. A branded image is decoded within 320 by 520 and the default logo is used
        // otherwise. Out-of-memory errors are logged and the watermark is skipped.
        if(Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            return null;
        }
        Bitmap wm = null;
        try {
            if(!Branding.getInstance().hasClipWatermark()) {
                return null;
            }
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
        // The logo bitmap is recycled after compositing; only the combined bitmap is returned.
        ImageRecycler.recycle(wm);
        return ret;
    }
    /**
     * Name of the sign file's creator, set by updateSignFile, showSignFile and the decline path;
     * showFileWasDeletedError names it when present.
     */
    private String creatorName;

    @Override
    public void onPlayAudio(String url) {
        Log.i(TAG, "onPlayAudio(), url={}", url);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    protected void onPagesChanged() {

    }

    @Override
    public void onSignButtonPressed() {
        if (presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        }
    }

    @Override
    public void onAssignFieldCancel() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.deleteSignFile();
                        onPageCloseClick(null);
                        setRotationLocked(false);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void onAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                // onSuccess is a plain method that onCompleted forwards to; it hides the progress
                // and moves on.
                public void onSuccess(Void result) {
                    hideProgress();
                    showSigneeReorderDialog();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            showSigneeReorderDialog();
        }
    }

    @Override
    public void onBeforeSignClose() {
        if (binder.isAnonymousBinder() && isMyTurnToSign()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return;
        }
        onPageCloseClick(null);
        PageFragment page = getPrimaryFragment();
        if (page != null) {
            page.donePreviewBeforeSign();
        }
        setRotationLocked(false);
    }

    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        presenter.initSign(presenter.getCurrentSignFile(), new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            public void onSuccess(Void data) {
                Log.i(TAG, "onBeforeSignConfirm: success");
                if (getActivity() == null)
                    return;
                showSignFile(presenter.getCurrentSignFile());
                handler.post(new ShowSignRunnable(PagerFragmentImpl.this, presenter.getCurrentSignFile()));
                if (presenter.getCurrentSignFile().getCurrentSignee() != null) {
                    AnnotationDataMgr.getInstance().setCurrentSignee(presenter.getCurrentSignFile().getCurrentSignee().getActor());
                }
                setRotationLocked(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onBeforeSignConfirm: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onSignCancel() {
        if (binder.isAnonymousBinder()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                    R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            presenter.resetSignedElements();
                            onPageCloseClick(null);
                            setRotationLocked(false);

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        }
    }

    @Override
    public void onSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // Same commit-first order as onAssignFieldDone, but it leads to the submit confirmation.
        // The fields filled in on the page are committed too, so the server sees them signed.
        if (getPrimaryFragment().isElementSelected() || getPrimaryFragment().hasUnsavedChanges()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                public void onSuccess(Void result) {
                    hideProgress();
                    showSubmitConfirm();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            showSubmitConfirm();
        }
    }

    @Override
    public void doneSign() {
        getPrimaryFragment().doneSign();
        setRotationLocked(false);
    }


    @Override
    public void onPrevPage() {
        if (pager.getCurrentItem() > 0) {
            ///Done the selected element
            getPrimaryFragment().doneSelectedElement();
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onNextPage() {
        if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            ///Done the selected element
            getPrimaryFragment().doneSelectedElement();
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    @Override
    public void onPrevSign() {
        PageFragment page = getPrimaryFragment();
        if (page == null) return;
        String elementId = page.getCurrentElementId();
        BinderSignatureElement element = presenter.getPrevSignElement(elementId);
        if (element == null) return;

        jumpToSignElement(element);

    }

    @Override
    public void onNextSign() {
        // updateUIForSign turns the Next button into Finish once the user's fields are done, so
        // pressing it then submits instead of moving on; the label text is what tells the two
        // apart.
        if (getString(R.string.Finish).equals(actionPanel.getNextSignButtonText())) {
            onSignConfirm();
            return;
        }

        PageFragment page = getPrimaryFragment();
        if (page == null) return;
        String elementId = page.getCurrentElementId();
        BinderSignatureElement element = presenter.getNextSignElement(elementId);
        if (element == null) return;

        jumpToSignElement(element);


    }


    @Override
    public void onPageGroupOpen() {
        // isPaginationEnabled passes only for a BinderPage, so the bundle below is always set on
        // this path.
        if (!isPaginationEnabled()) {
            Log.w(TAG, "onPageGroupOpen: pagination disabled");
            return;
        }

        EntityBase entity = getCurrentPage();
        Bundle bundle = null;
        BinderFileVO binderFileVO = new BinderFileVO();
        BinderFile file = null;
        if (entity instanceof BinderPage) {
            bundle = new Bundle();
            if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_NONE) {
                file = ((BinderPage) entity).getFile();
                binderFileVO.setSignFile(false);
            } else {
                file = ((BinderPage) entity).getSignatureFile();
                binderFileVO.setSignFile(true);
            }

            binderFileVO.setItemId(file.getId());
            binderFileVO.setObjectId(file.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(binderFileVO));
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
            bundle = new Bundle();
            binderFileVO.setItemId(entity.getId());
            binderFileVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(binderFileVO));
        }

        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));

        if (file != null && file.getPageCount() > 1) {
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, bundle);
        }
    }

    @Override
    public boolean isPaginationEnabled() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            // pages of type 1 have no pagination
            if (((BinderPage) page).getType() == 1) {
                return false;
            }
            return true;
        }

        return false;
    }

    public void confirmAssignFieldDone() {
        // Asks for a final confirmation, since assignments cannot be changed afterwards, and then
        // finishes through doneAssignFieldsConfirmed.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), getString(R.string.Do_you_want_to_confirm), getString(R.string.You_will_not_be_able_to_make_changes_later), R.string.Confirm, R.string.Cancel,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        doneAssignFieldsConfirmed();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        setRotationLocked(false);
    }


    @Override
    public void updateSigner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "updateSigner: activity destoryed!");
                    return;
                }
                String signeeName = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
                if (TextUtils.isEmpty(signeeName)) {
                    signeeName = AnnotationDataMgr.getInstance().getAssigneeEmail();
                }
                Log.i(TAG, "signeeName==" + signeeName);
                actionPanel.setSignTitle(signeeName);
                updatePageIndicator();
                getPrimaryFragment().invalidateSvgLayer();
            }
        });
    }

    /**
     * Show or hide for sign bar
     *
     * @param show
     */
    public void showActionBarRightButton(boolean show) {
        actionPanel.showSignBar(show);
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN) {
            updateUIForSign(show);
        }
    }


    @Override
    public void closeView() {
        if (binder.isAnonymousBinder()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_sign_or_decline", true);
            Navigator.navigateToStack(getActivity(), AnonymousSignSuccessFragment.class, bundle);
        }
        onPageCloseClick(null);
    }

    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        actionPanel.showSignBar(isMySignDone);
        actionPanel.setNextSignButtonText(isMySignDone ? R.string.Finish : R.string.Next);
    }


    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile signatureFile) {
        hideSelectContextMenu();
        PageFragment page = getPrimaryFragment();
        if (page == null) {
            Log.w(TAG, "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            page.doneEdit(false);
        }

        if (binder.isAnonymousBinder()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_sign_or_decline", false);
            Navigator.navigateToStack(getActivity(), AnonymousSignSuccessFragment.class, bundle);
            onPageCloseClick(null);
        } else {
            Navigator.navigateToViewSignAtFile(getContext(), binder, signatureFile, false);
            // This viewer stays under the new one: its bar follows the file (no SIGN once signed).
            updateSignActionPanel(signatureFile);
            // Posted so it runs after the navigation above has been issued; setting the same
            // adapter again makes the pager load its pages anew.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pager.setAdapter(pagerAdapter);
                }
            });
        }

    }

    @Override
    public void showFileWasDeletedError(SignatureFile sf) {
        if (!TextUtils.isEmpty(creatorName)) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    closeView();
                }
            });
        } else {
            showFileDeleteDialog();
        }
    }

    @Override
    public void jumpToPage(BinderPage page) {
        if (pagerAdapter == null) return;
        int position = pagerAdapter.getPagePosition(page);
        // A position of -1 means the page is not in the adapter, and the pager stays where it is.
        if (position == -1) return;
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void setCommentCount(int count) {
        PageDetailActionPanel panel = actionPanel;
        if (panel != null) {
            panel.setCommentsCount(count);
        }
    }

    @Override
    public void openPdf(BinderFile pdfFile, String path, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("PDFPath", path);
        bundle.putString("PDFPwd", password);
        if (pdfFile != null) {
            bundle.putString("PDFName", pdfFile.getName());
        }
        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void validatePdfPwd(BinderFile pdfFile, String path, String pwd) {
        int ret;
        Log.v(TAG, "validatePdfPwd(), path = {}", path);
        if (!TextUtils.isEmpty(path)) {
            ret = pdfReader.open(path, pwd);
            Log.v(TAG, "validatePdfPwd(), ret = {}", ret);
            // 0 means the file was opened with this password
            if (ret == 0) {
                pdfReader.close();
                openPdf(pdfFile, path, pwd);
            } else {
                showInvalidPassword(pdfFile);
            }
        }
    }

    @Override
    public void updateViewsAfterRoleChange() {
        checkButtons(getCurrentPage());
        refreshPositionCommentState();
        if (actionPanel != null) {
            actionPanel.setSignActionBarMode(true, isWritable());
        }
    }

    /**
     * The position comment input and its container; the input's tag holds a Bundle with binderId,
     * pageId, x and y, set in addPositionComment and updated by onDragChanged.
     */
    private EmojiconAutoMentionedTextView commentInput;
    private View commentContainer;

    /**
     * Enables or hides the panel buttons for the shown entity from member privileges, chat
     * configuration, flags and the sign stage. The checks run in order and later ones override
     * earlier ones: inbox folders, converting resources and non-clip pages can only switch
     * features off.
     */
    protected void checkButtons(EntityBase entity) {
        if (actionPanel == null) {
            return;
        }
        BinderMemberPrivileges mp = null;
        if (presenter != null) {
            mp = presenter.getBinderMemberPrivileges();
        }
        // An empty slot turns off every entity-dependent button.
        if (entity == null) {
            actionPanel.updateAnnotationButton(false, false);
            actionPanel.setCommentsEnabled(false);
            actionPanel.setPageRecEnabled(false);
            actionPanel.setBookmarkVisible(false);
        } else {
            // The bookmark state is fetched again; the presenter answers through
            // setBookmarkActivated.
            if (presenter != null) {
                presenter.checkBookmarkFlag(getActiveEntity());
            }
            BinderFolder folder;
            if (entity instanceof BinderFile) {
                folder = ((BinderFile) entity).getParent();
            } else {
                folder = ((BinderPage) entity).getFile() != null ? ((BinderPage) entity).getFile().getParent() : null;
            }
            // 如果当前 binder 是 inbox，则不允许标注和语音
            boolean isInbox = folder != null && folder.getType() == 20;
            boolean allowAnnotate = false;
            boolean allowLaser = false;

            boolean allowComment = (chatConfig == null || chatConfig.isPageCommentEnabled());
            // Ordinary content outside a sign session keeps the sign button in step with
            // isSignButtonEnabled.
            if (!(entity instanceof SignatureFile) && (presenter.getCurrentSignFile() == null)) {
                actionPanel.setBookmarkVisible(
                        Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
                if (AnnotationDataMgr.getInstance().getSignStage() != AnnotationDataMgr.SIGN_STAGE_CHECK) {
                    actionPanel.setSignEnabled(isSignButtonEnabled());
                }
            } else {
                // SIGN related files
                actionPanel.setBookmarkVisible(
                        Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
                // While a sign file is checked, annotation, recording and signing are off;
                // comments depend on the comment flag and the member's file-comment privilege, and
                // the method ends here.
                if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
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
            // A file whose resource is still converting cannot take comments or bookmarks yet.
            boolean isResourceConverting = entity instanceof BinderFile && ((BinderFile) entity)
                    .isResourceConverting();
            if (isResourceConverting) {
                actionPanel.setCommentsEnabled(false);
                actionPanel.setBookmarkVisible(false);
            } else {
                actionPanel.setCommentsEnabled(allowComment && !isInbox);
            }

            if (entity instanceof BinderPage) {
                // Annotation needs the page to support it, the member's privilege, the config's
                // switch when a config exists, and a folder other than inbox; the laser needs only
                // page support and no inbox.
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
            // While the recording indicator is on, the record button keeps its state.
            if (!((PageDetailPanel) actionPanel).isRecIndicatorOn()) {
                actionPanel.setPageRecEnabled(isFileClipAllowed());
            }
            if (entity instanceof BinderPage) {
                // This time only page support is checked: a page that cannot be annotated stops
                // the active annotation while rotation is locked.
                allowAnnotate = BinderPageUtil.isAnnotationAvailable((BinderPage) entity);
                if (!allowAnnotate && isRotationLocked()) {
                    ((PageDetailPanel) actionPanel).stopAnnotation();
                }
                // Clip support for a file is judged by its first page.
                pageSupportClip = presenter.isClipSupported((BinderPage) entity);
                if (!pageSupportClip || isInbox) {
                    actionPanel.setPageRecEnabled(false);
                }
            } else if (entity instanceof BinderFile) {
                pageSupportClip = presenter.isClipSupported(((BinderFile) entity).getFirstPage());
                if (!pageSupportClip || isInbox) {
                    actionPanel.setPageRecEnabled(false);
                }
                // Files without a preview can take comments only with the non-preview flag, and
                // never in an inbox.
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || isInbox) {
                    actionPanel.setCommentsEnabled(false);
                    Log.w("PageView", "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
                }
            }
        }
    }

    /**
     * Returns false when there is no panel, or when a non-animated request comes while the toolbar
     * is hidden. If the page fragment is not attached yet the switch is posted: once a primary
     * item exists editing starts and this runs again with true, which skips the toolbar check.
     */
    public boolean switchToAnnotationTray(boolean animates) {
        if (actionPanel == null) {
            return false;
        }
        if (!animates && !((PageDetailPanel) actionPanel).isToolbarVisible()) {
            return false;
        }

        if (getPrimaryFragment() != null) {
            ((PageDetailPanel) actionPanel).refreshToolButtons();
            ((PageDetailPanel) actionPanel).showAnnotationPanel();
        } else {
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

            ArrayList<ActionItem> otherButtons = new ArrayList<>();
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
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        // Disable rotation
        setRotationLocked(true);
        // Init AnnotationDataStore
        initAnnotationData();
        // call presenter
        presenter.initSign(doc, new StartSignNowCallback(this, doc));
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
        handler.post(new AssignFieldsRunnable(this));
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    public boolean isAllElementSigned(String normalPageId) {
        return presenter.isAllElementSigned(normalPageId);
    }

    public void showPositionComment(BinderPositionComment comment) {
        // Opens the comment thread of a tapped position comment in the full flow screen, not the
        // half-height one.
        if (presenter != null) {
            presenter.preNavigateToFlow(comment, null, false);
        }
    }

    public void addPositionComment(float x, float y) {
        // While the clip panel is open the new marker is removed again and no input opens.
        // Otherwise the tap point is stored on the input's tag for the send action and the
        // keyboard opens.
        boolean openInput = !(actionPanel != null && actionPanel.isClipPanelShown());
        if (!openInput) {
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        Bundle params = new Bundle();
        if (binder != null) {
            params.putString("binderId", binder.getObjectId());
            params.putString("pageId", getCurrentPage().getId());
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
        if (commentContainer != null && commentContainer.getVisibility() == View.VISIBLE) {
            ((PageDetailPanel) actionPanel).updatePanels(true);
            commentInput.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), commentInput);
            commentContainer.setVisibility(View.GONE);
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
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

    public void showPositionCommentTip() {
        // The tip appears once per install: the global setting is written when it is shown, and
        // only outside sign mode where position comments are allowed.
        if (!GlobalSettings.read("ever_show_position_tips", false) &&
                AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_NONE) {
            if (shouldEnablePositionComment()) {
                Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG).show();
                GlobalSettings.write("ever_show_position_tips", true);
            }
        }
    }

    @Override
    public void showPagesForSign(List<EntityBase> list) {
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
                        getCurrentPage()), html, pageVO);
    }

    @Override
    public void onLockWebEditorFailed(int errorCode, String errorMsg) {
        // lock failed
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        dialogBuilder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        dialogBuilder.setPositiveButton(R.string.Yes, this);
        showDialog(dialogBuilder.create(), "open_webeditor_confirm");
    }

    protected boolean isRecording() {
        return clipClient != null && clipClient.isRecordingStarted();
    }

    public void startMySign(final SignatureFile file) {
        // Starts signing an existing sign file with the same preparation as startSignNow. Success
        // reloads the pages, stores the signee and posts the sign UI, unless the activity has gone
        // in the meantime.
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
                onSuccess(v);
            }

            public void onSuccess(Void v) {
                Log.i("PageView", "startMySign: success");
                if (getActivity() != null) {
                    updateSignFile(file);
                    showSignFile(file);
                    handler.post(new ShowSignRunnable(PagerFragmentImpl.this, file));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    public void startMySign(final BinderPage page) {
        // Same as the file overload, but after success the pager jumps to the given page before
        // the sign UI is posted.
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

            public void onSuccess(Void v) {
                Log.i("PageView", "startMySign: success");
                if (getActivity() != null) {
                    updateSignFile(page.getSignatureFile());
                    pager.jumpTo(page);
                    showSignFile(page.getSignatureFile());
                    handler.post(new ShowSignRunnable(PagerFragmentImpl.this, page.getSignatureFile()));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }


    public void startContinuePrepSign(SignatureFile file) {
        // The pages are reloaded before the assignment step resumes; startAssignFields reloads
        // them again.
        updateSignFile(file);
        startAssignFields(file);
    }

    public void startViewSignFile(SignatureFile file) {
        // Puts the viewer into the CHECK stage for a sign file and reloads its pages. The sign
        // panel is shown with the sign bar hidden, and anonymous viewers keep the sub panel
        // closed, while others also get the regular buttons.
        AnnotationDataMgr.getInstance().setSignStage(AnnotationDataMgr.SIGN_STAGE_CHECK);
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
        stopFullScreenCamera(true);
        startFloatingCamera(facingId);
    }

    public int getRecordingBarHeight() {
        return 0;
    }

    /**
     * The reverse of onCameraMinimized: the floating window closes and the in-panel camera opens
     * with the same facing.
     */
    public void onFloatingWindowMaximized(View view, int facingId) {
        stopFloatingCamera();
        startFullScreenCamera(facingId);
    }

    /**
     * 点击事件的响应
     */
    @Override
    public void onClick(View v) {
        // Handles the anonymous-sign popup buttons and the outer force-read controls.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_close_and_sign_later) {
            onPageCloseClick(null);
            setRotationLocked(false);
        } else if (viewId == R.id.btn_close_and_decline_to_sign) {
            // The decline screen gets the sign file and the binder on top of this fragment's own
            // arguments; its result arrives in onActivityResult under code 125.
            SignatureFile doc = presenter.getCurrentSignFile();
            creatorName = UserNameUtil.getActorFullName(doc.getCreator());
            Bundle extras = new Bundle(getArguments());
            extras.putParcelable("KEY_SIGN_FILE", doc);
            BinderObjectVO binderVO = new BinderObjectVO();
            binderVO.copyFrom(binder);
            extras.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 125,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY), DeclineSignFragment.class.getName(), extras);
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
            // Page groups only open when showGroupIndicator is set.
            if(showGroupIndicator){
                onPageGroupOpen();
            }
        }
    }

    @Override
    public void onRecordTimeTick(int sec) {
        if (actionPanel != null && ((PageDetailPanel) actionPanel).isRecIndicatorOn()) {
            long recordSize = clipClient.getRecordingFileSize();
            int recordSizeMB = (int) (recordSize / (1024 * 1024 / 2));
            recordSizeMB = recordSizeMB / 2 + recordSizeMB % 2;

            ((PageDetailPanel) actionPanel).showRecordAlert(ApplicationDelegate.getString(R.string.Clip_file_size_alert,
                    String.format("%dMB", recordSizeMB), String.format("%dMB", FILE_SIZE_MAX / 1024 / 1024)));

            Log.d("PageView", "current size = " + recordSize);

            // Stopping for size sets cameraFacing to CAMERA_FACING_FRONT, the marker that makes
            // onRecordStopped add the size-limit message.
            if (FILE_SIZE_MAX > 0 && recordSize >= FILE_SIZE_90_PERCENT) {
                onPauseRec();
                checkButtons(getCurrentPage());
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                doRecord(false);
            }
        }
    }


    // Sets up the input used to create position comments
    public void initEmojiconAutoMentionedTextView() {
        // Wires the position comment input: the IME send action creates the comment from the
        // coordinates on the view's tag, and typing filters the shared mention list.
        commentContainer = mRootView.findViewById(R.id.layout_position_comments_layout);

        commentInput = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The page is rebuilt from the current binder and page ids, and the coordinates
                // come from the Bundle that addPositionComment or onDragChanged left on the tag.
                if (actionId == EditorInfo.IME_ACTION_SEND && presenter != null) {
                    View view = (View) v;
                    Bundle bundle = (Bundle) view.getTag();
                    BinderPage binderPage = new BinderPage();
                    binderPage.setObjectId(binder.getObjectId());
                    binderPage.setId(getCurrentPage().getId());
                    EditText editText = (EditText) v;
                    String comment = editText.getText().toString();


                    if (!TextUtils.isEmpty(comment)) {
                        // Coordinates are truncated to int, and mentioned users are resolved
                        // against the full member and bot list; an empty comment keeps the input
                        // open.
                        presenter.createPositionComments(binderPage, (int) bundle.getFloat("x"), (int) bundle.getFloat("y"), comment, null, 0L, MentionedPeopleUtil.getMentionedUserIds(comment, mentionAdapter.getOriginalValues()));

                        doneCreatePositionComments();
                    }
                }

                // Returning false lets the default handling of the editor action continue.
                return false;
            }
        });

        commentInput.setAdapter(mentionAdapter);
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {

                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(text.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                TextUtils.isEmpty(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        MentionedPeopleUtil.addBinderMembers(this.mentionAdapter, binderMembers);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(this.mentionAdapter, bots);
    }


    @Override
    public void showValidatingPassword(final BinderFile file) {
        super.showProgress();
    }

    @Override
    public void showInvalidPassword(final BinderFile file) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        Log.w("PageView", "showInvalidPassword: activity destroyed!");
                        return;
                    }
                    PageFragment primaryFragment = getPrimaryFragment();
                    if (primaryFragment != null) {
                        primaryFragment.notifyFileUpdated(file);
                    }
                    String title = ApplicationDelegate.getString(R.string.Title_Incorrect_Password);
                    String message = ApplicationDelegate.getString(R.string.Msg_Try_Again);
                    showViewFileDialog(file, title, message);
                }
            });
        }

    }

    @Override
    public void showFile(List<BinderFile> binderFiles) {
        Log.d("PageView", "showFile, count={}", binderFiles.size());
        List<BinderPage> allPages = new ArrayList<BinderPage>();
        for (BinderFile binderFile : binderFiles) {
            allPages.addAll(binderFile.getPages());
        }
        pager.disableAutoReload();
        pagerAdapter.reload(allPages);
        setCurrentItem(0);
        notifyPageSelected(0);
        if (isClipMode()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void navigateToFileSelector(Bundle bundle) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
      SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.class.getSimpleName());
    }

    @Override
    public void showBinderMemberPrivileges() {
        checkButtons(getCurrentPage());
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            updateSignActionPanel(presenter.getCurrentSignFile());
        }
    }

    @Override
    public void setBookmarkActivated(boolean activated) {
        if (getActivity() == null) {
            return;
        }
        if (actionPanel != null) {
            actionPanel.setBookmarkActivated(activated);
        }
    }

    public void onDragChanged(float x, float y) {
        // Rewrites the coordinates in the tag Bundle while the new marker is dragged, so the send
        // action uses the final position.
        if (commentInput != null) {
            Bundle bundle = (Bundle) commentInput.getTag();
            bundle.putFloat("x", x);
            bundle.putFloat("y", y);
            commentInput.setTag(bundle);
        }
    }

    public void onPositionChanged(BinderPositionComment originalComment, float newx, float newy) {
        // A moved existing comment is saved with its new coordinates on the current page.
        if (presenter != null) {
            BinderPage binderPage = new BinderPage();
            binderPage.setObjectId(binder.getObjectId());
            binderPage.setId(getCurrentPage().getId());
            presenter.updatePositionComment(binderPage, originalComment, newx, newy);
        }
    }

    @Override
    public void pickImage() {
        // Don't open the image picker while the picture tool is selected
        PageDetailPanel pageDetailPanel = (PageDetailPanel) actionPanel;
        if (pageDetailPanel.isPictureToolSelected()) {
            return;
        }

        super.pickImage();
    }

    /**
     * Labels and wires the force-read transaction buttons from the step's actions; it does nothing
     * without a chat controller or outside force-read mode. actionButton2 takes action 1 and
     * confirms, actionButton1 takes action 0 and only finishes, and both start enabled or disabled
     * by waitingForR.
     */
    public void updateActionButtons(final BinderTransaction.Step step, boolean waitingForR) {
        if (chatController == null) {
            return;
        }
        if (isForceRead) {

            final ActionListener listener = chatController.getOnTransactionButtonClickedListener();
            JSONArray actions = step != null ? step.getActions() : null;

            String text1 = null;
            String text2 = null;
            if (actionButton2 != null) {
                // Button 2 needs a second action; with fewer than two it is hidden.
                if (actions == null || actions.length() < 2) {
                    actionButton2.setVisibility(View.GONE);

                } else {

                    JSONObject action = null;
                    try {
                        if (actions.length() > 0) {
                            action = actions.getJSONObject(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String structure = action.optString("payload");
                    final String buttonId = action.optString("id");
                    String color = action.optString("style");
                    String text = action.optString("text");


                    // The payload may be JSON holding confirm_text and cancel_text; cancel_text is
                    // read here but used for button 1, so button 2 has to be handled first.
                    if (!StringUtils.isEmpty(structure)) {
                        try {
                            JSONObject json = new JSONObject(structure);
                            text1 = json.optString("confirm_text");
                            text2 = json.optString("cancel_text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    // With a label map, button 2 gets a fixed color and the confirm text, taking
                    // the map's "Confirm" label when the payload gave none.
                    if (chatConfig != null && chatConfig.getForceReadBtnsLabelMap() != null) {
                        Map<String, String> defaultTexts = chatConfig.getForceReadBtnsLabelMap();
                        color = "#468f0b";
                        if (StringUtils.isEmpty(text1)) {
                            text1 = defaultTexts.get("Confirm");
                        }
                        text = text1;
                    }

                    // Returning to the force-read list replaces the label with Done.
                    if (backToForceReadList) {
                                        text = getString(R.string.Done);
                    }

                    actionButton2.setUIStyle(color);
                    actionButton2.setText(text);
                    actionButton2.setTag(action);
                    actionButton2.setEnabled(waitingForR);

                    final boolean additionalTc = action.optBoolean("additional_tc");

                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton2.setEnabled(waitingForR);

                    // With backToForceReadList the read time, file id and transaction data go back
                    // as the activity result; otherwise the payload is attached and the host's
                    // transaction listener receives it, and the activity finishes in both cases.
                    actionButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransactionData data = MethodWrapper.getTransactionData(transaction, step, buttonId, null, additionalTc);
                            data.setForceReadCheckedDone(true);
                            if (backToForceReadList) {
                                Intent intent = new Intent();
                                intent.putExtra("read_time", System.currentTimeMillis());
                                intent.putExtra("read_file_id", toFile(getOpenedPage()).getId());
                                intent.putExtra("read_result", data);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else if (listener != null) {
                                data.setPayload(structure);
                                listener.onAction(v, data);
                                getActivity().finish();
                            }
                        }
                    });
                }
            }

            if (actionButton1 != null) {
                // Button 1 needs at least one action.
                if (actions == null || actions.length() == 0) {
                    actionButton1.setVisibility(View.GONE);
                } else {
                    JSONObject action = null;
                    try {
                        if (actions.length() > 0) {
                            action = actions.getJSONObject(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String color = action.optString("style");
                    String text = action.optString("text");


                    // With a label map, button 1 gets a fixed color and the cancel text taken from
                    // button 2's payload, falling back to Cancel.
                    if (chatConfig != null && chatConfig.getForceReadBtnsLabelMap() != null) {
                        chatConfig.getForceReadBtnsLabelMap();
                        color = "#103da6";
                        if (!StringUtils.isEmpty(text2)) {
                            text = text2;
                        } else {
                            text = getString(R.string.Cancel);
                        }
                    }

                    actionButton1.setUIStyle(color);
                    actionButton1.setText(text);
                    actionButton1.setTag(action);
                    actionButton1.setEnabled(waitingForR);

                    final String structure = action.optString("payload");
                    final String buttonId = action.optString("id");
                    final boolean additionalTc = action.optBoolean("additional_tc");

                    actionButton1.setOnClickListener(new View.OnClickListener() {
                        // The first action only closes the screen; its payload and id are read but
                        // not sent anywhere.
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                }
            }


            if (actionButton3 != null) {
                // Button 3 stays hidden here; updatePageControls gives it a Next or Previous role
                // between files.
                actionButton3.setUIStyle("#468f0b");
                actionButton3.setVisibility(View.GONE);
            }
        }
    }

    private void notifyCopyFileListener(UserBinder newBinder, boolean success) {
        // The copy event goes to the listener registered on this binder's chat controller,
        // wrapping the target binder.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBinder().getBinderId(), "ChatController");

        if (chatController != null && chatController.getCopyFileEventListener() != null && success) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(newBinder));
        }
    }


    private boolean isSignButtonEnabled() {
        // Sign must be supported for the current page, enabled by the config when one exists, and
        // enabled by flag; for example, supported with eSign disabled in the config gives false.
        boolean isSignSupport = presenter.isSignSupported(getCurrentPage());
        if (chatConfig != null) {
            // If chat config is set
            // then return if: sign supported, sign button enabled
            isSignSupport &= isSignSupport && chatConfig.isESignEnabled();
        }
        // If sign supported, but disable by flag, also return disable
        return isSignSupport & Flaggr.getInstance().isEnabled(R.bool.enable_signature_button);
    }

    private boolean isFileClipAllowed() {
        // A chat config replaces edit access entirely: a user without edit access may still clip
        // if the config allows it.
        boolean canClip = hasEditAccess();
        if (chatConfig != null) {
            canClip = chatConfig.isFileClipEnabled();
        }
        return canClip;
    }

    private boolean isWritable() {
        if (presenter != null) {
            return presenter.canWrite();
        }
        return false;
    }

    private boolean shouldEnablePositionComment() {
        // Position comments need a folder other than restricted, write permission, the flag, and
        // the config's switch when a config exists.
        return !isInRestrictedFolder() && isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_position_comment) && (chatConfig == null || chatConfig.isCalriZoEnabled());
    }

    private boolean isInRestrictedFolder() {
        // A page takes its folder through its file; folder type 20 counts as restricted, the same
        // test checkButtons calls inbox.
        EntityBase page = getCurrentPage();
        if (page != null) {
            BinderFolder parent;
            if (page instanceof BinderFile) {
                parent = ((BinderFile) page).getParent();
            } else {
                parent = ((BinderPage) page).getFile() != null ? ((BinderPage) page).getFile().getParent() : null;
            }
            if (parent != null && parent.getType() == 20) {
                return true;
            }
        }
        return false;
    }

    private void refreshPositionCommentState() {
        // The primary page fragment receives the enable state and this fragment as drag listener.
        // Losing write access also closes an input that was already open.
        if (pagerAdapter != null && pagerAdapter.getPrimaryItem() != null) {
            ((PageFragment) pagerAdapter.getPrimaryItem()).setPositionCommentEnable(shouldEnablePositionComment());
            ((PageFragment) pagerAdapter.getPrimaryItem()).setPositionCommentDragListener(this);
        }
        if (!isWritable()) {
            doneCreatePositionComments();
        }
    }

    private void handleAutoEnableComment() {
        // The "autoEnableComment" argument opens the comments once: it is removed on first use, so
        // later page selections do not open them again.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("autoEnableComment")) {
            boolean autoEnableComment = bundle.getBoolean("autoEnableComment", false);
            bundle.remove("autoEnableComment");
            EntityBase openedPage = getOpenedPage();
            EntityBase currentPage = getCurrentPage();
            Log.i("PageView", "openFlow: openedPage={}", openedPage);
            if (autoEnableComment) {
                // The flow opens for the opened page (or file, its page shown) only if it is still
                // the current page. With no opened page, the current sign file is used; a mismatch
                // is only logged.
                if (openedPage != null && (openedPage.equals(currentPage)
                        || currentPage instanceof BinderPage && openedPage.equals(((BinderPage) currentPage).getFile()))) {
                    presenter.preNavigateToFlow(openedPage, bundle, true);
                } else if (openedPage == null) {
                    presenter.preNavigateToFlow(presenter.getCurrentSignFile(), bundle, true);
                } else {
                    Log.e("PageView", "openFlow: the opened page is not current page!");
                }
            }
        }
    }

    private EntityBase getActiveEntity() {
        // Returns the sign file in the CHECK stage. Otherwise it returns the current page or,
        // failing that, the opened entity, and null for a file whose original resource has status
        // 20 but which has no first page yet.
        EntityBase page;
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
            if (presenter != null) {
                page = presenter.getCurrentSignFile();
            } else {
                page = null;
            }
        } else {
            page = getCurrentPage();
            if (page == null) {
                page = entity;
            }

            if (page instanceof BinderFile) {
                BinderFile file = (BinderFile) page;
                BinderResource resource = file.getOriginalResource();
                if (resource != null && resource.getStatus() == 20 && file.getFirstPage() == null) {
                    page = null;
                }
            }
        }
        return page;
    }

    private void showFileMenu(View v) {
        // Builds the menu for a sign file in the CHECK stage from its sign status; each id matches
        // a case of handleSignMenuAction.
        SignatureFile file = presenter.getCurrentSignFile();

        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(-10, R.string.File_Info));
        boolean isEditable = hasEditAccess();

        boolean shareEnabled = presenter != null ? presenter.hasShareOption() : false;
        // If chat config is set, then depends on the configuration
        if (chatConfig != null) {
            shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
        }
        boolean downloadEnabled = true;
        if (chatConfig != null) {
            downloadEnabled = chatConfig.isDownloadEnabled();
        }

        boolean deleteable = isFileDeleteAllowed(file);
        boolean renameable = isRenameAllowed(file);

        switch (file.getSignStatus()) {
            // Status 20 shows sign activities only while someone else is the current signee; the
            // creator may rename and, within the delete rules, delete.
            case 20:
                if (file.getCurrentSignee() != null && !file.getCurrentSignee().getActor().isMyself()) {
                    actionItems.add(new ActionItem(12, R.string.Sign_Activities));
                }
                if (isEditable && file.getCreator().isMyself()) {
                    if (renameable) {
                        actionItems.add(new ActionItem(5, R.string.Rename_File));
                    }
                    if (deleteable) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                            }
                        } else {
                            actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                        }
                    }
                }
                break;
            // Status 30 always shows sign activities, plus share and download of the converted PDF
            // for writers in a binder that is not anonymous.
            case 30:
                actionItems.add(new ActionItem(12, R.string.Sign_Activities));
                if (isWritable() && !super.binder.isAnonymousBinder()) {
                    if (shareEnabled && file.getConvertedPdf() != null) {
                        actionItems.add(new ActionItem(0, R.string.Share));
                    }
                    if (downloadEnabled && file.getConvertedPdf() != null) {
                        actionItems.add(new ActionItem(11, R.string.Download));
                    }
                }
                break;
            // Statuses 0 and 40 show sign activities plus the creator's rename and delete; any
            // other status gets only File Info.
            case 0:
            case 40:
                actionItems.add(new ActionItem(12, R.string.Sign_Activities));
                if (isEditable && file.getCreator().isMyself()) {

                    if (renameable) {
                        actionItems.add(new ActionItem(5, R.string.Rename_File));
                    }
                    if (deleteable) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                            }
                        } else {
                            actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                        }

                    }
                }
                break;
            default:
                break;
        }

        PopupMenu pm = new PopupMenu(getActivity(), v);

        for (int i = 0; i < actionItems.size(); i++) {
            ActionItem action = actionItems.get(i);
            pm.getMenu().add(0, action.getActionId(), 0, action.getTitleRes());
        }
        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleSignMenuAction(item.getItemId());
                return false;
            }
        });
        pm.show();
    }

    private boolean isFileDeleteAllowed(Object o) {
        // Deletion is limited to a window in milliseconds after creation when the config gives
        // one; a value of -1 or below, or no config, allows it. With 3600000 a file created 30
        // minutes ago passes (1800000 ≤ 3600000), and any other object type fails.
        int availableTime = -1;
        if (chatConfig != null) {
            availableTime = chatConfig.getFileDeleteExpireTime();
        }

        if (availableTime <= -1) {
            // -1 means the available time is unlimited
            return true;
        }

        if (o instanceof DecoratedFile) {
            return (System.currentTimeMillis() - ((DecoratedFile) o).getCreatedTime() <= availableTime);
        } else if (o instanceof BinderFile) {
            return (System.currentTimeMillis() - ((BinderFile) o).getCreatedTime() <= availableTime);
        } else if (o instanceof BinderPage) {
            return (System.currentTimeMillis() - ((BinderPage) o).getCreatedTime() <= availableTime);
        }
        else{
            return false;
        }
    }

    private boolean isRenameAllowed(Object o) {
        // Only the config decides, whatever the object.
        boolean renameable = true;
        if (chatConfig != null) {
            renameable = chatConfig.isFileRenameEnabled();
        }
        return renameable;
    }

    /**
     * Request codes paired with the permission and activity results handled above.
     */
    private static final int REQUEST_RECORD_AUDIO = 104;
    private static final int REQUEST_WRITE_STORAGE = 119;
    private static final int REQUEST_ACCESS_CAMERA = 110;
    private static final int REQUEST_FULLSCREEN_CLIP = 129;

    private void showSigneeReorderDialog() {
        // A null list does nothing. With one signee or none the assignment is confirmed directly;
        // with several, the chosen order goes to the presenter.
        List assigneeList = presenter.getAssigneeList();
        if (assigneeList != null) {
            if (assigneeList.size() <= 1) {
                confirmAssignFieldDone();
            } else {
                FragmentManager fm = getChildFragmentManager();
                SigneeReorderFragment f = new SigneeReorderFragment();
                f.setAssignees(assigneeList);
                f.setReorderListener(new SigneeReorderFragment.ReorderListener() {
                    @Override
                    public void onReorderDone(List resultAssignees) {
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
        // Asks once more before submitting; a missing network is reported again in a posted check
        // and nothing is sent. The file is taken from the primary page, which for a page means its
        // parent file.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit), R.string.Submit, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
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
        // On another page the selected element is committed, the pager jumps, and selection is
        // posted until the new primary fragment is attached, with its zoom reset first; on the
        // same page selection happens at once.
        BinderPage page = presenter.getPageByElement(element);
        if (!page.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            pager.jumpTo(page);
            // select the element after the pager has jumped to the page
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }
    }

    private void updatePageTitle(EntityBase page) {
        // Pages show their file's name; a missing or empty name clears both the panel title and
        // the outer title.
        String fileName = null;

        if (page instanceof BinderPage) {
            BinderFile file = ((BinderPage) page).getFile();
            if (file != null) {
                fileName = file.getName();
            }
        } else if (page instanceof BinderFile) {
            fileName = ((BinderFile) page).getName();
        }

        if (actionPanel != null) {
            if (!TextUtils.isEmpty(fileName)) {
                ((PageDetailPanel) actionPanel).setPageTitle(fileName);
            } else {
                ((PageDetailPanel) actionPanel).setPageTitle("");
            }
        }
        if (pageTitleView != null) {
            pageTitleView.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        }
    }

    private void setActionPanelVisible(boolean visible) {
        // The panel's annotation-changed hook is used to show or hide it.
        if (actionPanel != null) {
            actionPanel.onAnnotationChanged(visible);
        }
    }

    /**
     * Despite its name it opens either camera: once CAMERA is granted, cameraEnabled chooses the
     * in-panel camera or the floating window; without the permission the request returns through
     * REQUEST_ACCESS_CAMERA and this runs again.
     */
    private void startFullscreenCamera() {
        // Check the camera permission and start the camera
        if (!AndroidUtils.checkSelfPermission(getContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "startFullscreenCamera: CAMERA permission is granted.");
            if (cameraEnabled) {
                // start the full screen camera
                startFullScreenCamera(cameraId);
            } else {
                // start the floating camera
                startFloatingCamera(cameraId);
            }
        } else {
            Log.i(TAG, "startFullscreenCamera: request CAMERA permission.");
            super.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_ACCESS_CAMERA);
        }
    }

    private boolean hasGeoLocation(BinderPage page) {
        // A page has a location when BinderPageUtil yields a non-empty address for it.
        return !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(page));
    }

    // menu actions on the signature file being signed
    private void handleSignMenuAction(int menuId) {
        // Same ids as showFileMenu; each action works on the presenter's current sign file, not
        // the pager page.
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
            // Sign activities open with a file VO flagged as a sign file and the user binder,
            // added to this fragment's own arguments.
            case 12:
                BinderFileVO vo = new BinderFileVO();
                vo.copyFrom(presenter.getCurrentSignFile());
                vo.setSignFile(true);
                Bundle launchArgs = new Bundle(getArguments());
                launchArgs.putParcelable("BinderFileVO", Parcels.wrap(vo));
                UserBinderVO userBinder = new UserBinderVO();
                userBinder.copyFrom(binder.getUserBinder());
                launchArgs.putParcelable("UserBinderVO", Parcels.wrap(userBinder));
                UIDevice.showAdaptiveUI(getContext(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SignStatusFragment.class,
                        launchArgs);
                break;
            default:
                break;
        }
    }

    private void onPageMenuAction(int menuId) {
        // Ids from onPageMoreClick; each works on the current pager entity.
        switch (menuId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                sharePageOrFile(getCurrentPage());
                break;
            case 1:
                // Copying always works on a whole file: a page is replaced by its file.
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
        // The CHECK stage shows info on the sign file, other stages on the current page's file;
        // the VO marks whether the chosen entity is a SignatureFile.
        EntityBase pageOrFile;
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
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
        // A page that belongs to a file shares the whole file; only a page without a file is
        // shared alone.
        if (presenter != null) {
            if (page instanceof BinderPage) {
                BinderPage binderPage = (BinderPage) page;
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
        // Same ShareManager setup as sharing, but it shows the save options for the target.
        ShareManager.getInstance().cancel();
        ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        ShareManager.getInstance().setActivity(getActivity());
        ShareManager.getInstance().setTarget(pageOrFile);
        ShareManager.getInstance().showSaveOptions();
    }

    /**
     * Before Android R the storage permission is requested first and the download starts again
     * from onRequestPermissionsResult. In the CHECK stage the sign file is downloaded instead of
     * the page, and each kind hands the presenter a resource or a page list to turn into a URL.
     */
    private void downloadCurrentPage() {
        // check file permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        } else {
            EntityBase target = getCurrentPage();
            if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
                target = presenter.getCurrentSignFile();
            }
            if (target != null && target instanceof BinderPage) {
                DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) target, new DownloadUtils.OnDownloadCallback() {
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
        // The dialog carries the file behind a page, or the page itself when it has no file, and a
        // suggested name used by getView.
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

        // The page name loses its extension; with no name the 1-based position becomes the
        // default, for example position 2 gives Page 3, and an unknown position leaves the field
        // empty.
        String defaultText = BinderPageUtil.getPageName(entity);
        if (!TextUtils.isEmpty(defaultText)) {
            defaultText = CoreFileUtil.getFileNameNoExtend(defaultText);
            args.putString("defaultText", defaultText);
        } else {
            int position = getPagePosition(entity);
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
        // Sign files get their own warning text; only a resolvable file is attached as the
        // dialog's entity.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Dlg_title_delete_file));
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
        // The entity VO type tells onClickPositive whether the to-do is for a page or a file.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Add_a_To_Do_item));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Done), this);
        builder.setNegativeButton(ApplicationDelegate.getString(android.R.string.cancel), this);

        Bundle extras = new Bundle();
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
        // Copy options: the action type, id and module values are passed unchanged to the chooser.
        // If the presenter allows copying to another binder a binder chooser opens, otherwise a
        // folder chooser within this binder.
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

        if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            UserBinderVO userBinder = new UserBinderVO();
            userBinder.copyFrom(binder.getUserBinder());
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinder));
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    private void startScreenRecord() {
        // With the full-screen clip flag, screen-capture consent is asked first and recording
        // starts from onActivityResult; otherwise recording starts at once.
        if (clipEnabled) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                // start screen capture
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_FULLSCREEN_CLIP);
            } else {
                doRecord(true/*start*/);
            }
        } else {
            doRecord(true/*start*/);
        }
    }

    /**
     * Starting checks RECORD_AUDIO, builds a new clip client, puts the presenter in local mode and
     * records the pager into a new file. Stopping shows progress, leaves local mode, closes both
     * cameras and stops the client; onRecordStopped later reports the file.
     */
    private void doRecord(boolean start) {
        if (!clipEnabled) {
            Log.w(TAG, "doRecord: clip disabled for 4.x!");
            return;
        }
        if (start) {
            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "Request <RECORD_AUDIO> permission");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                return;
            }

            // The full-screen client needs the display density and the bound record service
            // holding the projection; otherwise the view-recording client is used.
            if (clipEnabled) {
                if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    clipClient = new VideoClipClientImpl(getContext(), metrics.densityDpi);
                    VideoClipClientImpl video = (VideoClipClientImpl) clipClient;
                    video.setRecordService(recordService);
                } else {
                    clipClient = new BelrazoClipClientImplForL(getContext());
                }
            }
            clipClient.setOnRecordListener(this);

            if (presenter != null) {
                presenter.setLocalMode(true);
            }
            clipClient.setRecordedView(pager);
            String filePath = createRecordFilePath();
            clipClient.startRecording(filePath);
            // The current camera view is attached after recording starts, so a camera opened
            // before recording appears in the clip.
            clipClient.setCameraView(cameraView);
        } else {
            // The record buttons are turned off before stopping, so the user cannot start a second
            // recording while this one is finalized.
            if (actionPanel != null) {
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

    /**
     * Ids of the sign option menu items, shared by showSignOptionMenu and handleSignAction.
     */
    private static final int ACTION_REQUEST_CHOOSE_SIGNER = 112;
    private static final int ACTION_REQUEST_SIGN_THIS_PAGE = 113;

    /**
     * Request code for the overlay permission screen that startFloatingCamera opens.
     */
    private static final int REQUEST_DRAW_ON_FLOATING_NOTE = 109;

    final void openSignerChooser() {
        // The selected element is committed before the signer chooser covers the page; the chooser
        // gets the binder id and, during a session, the sign file's ids.
        getPrimaryFragment().doneSelectedElement();

        Bundle args = new Bundle();
        args.putString("binder_id", binder.getObjectId());

        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
            vo.setItemId(presenter.getCurrentSignFile().getId());

            args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        }

        UIDevice.showAdaptiveUI(
                getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ChooseSignerFragment.class.getName(),
                args);
    }

    private void handleSignAction(int actionId) {
        // Nothing happens offline. Sign now creates a sign file from the current page with the
        // current user as signer.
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
        // Also records the creator for later error messages before the presenter reloads the pages
        // from the file.
        creatorName = UserNameUtil.getActorFullName(signFile.getCreator());

        if (presenter != null) {
            presenter.reloadPages(signFile);
        }
    }

    private String createRecordFilePath() {
        // Each clip gets a new name from the current time under the app data folder's record
        // directory, and the directories and an empty file are created before the recorder opens
        // it.
        String fileName = "record/" + "note" + System.currentTimeMillis() + ".mp4";
        File file = new File(ApplicationDelegate.getInstance().getAppDataFolder(), fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    private void initAnnotationData() {
        // Prepares the shared annotation state for a sign session: localized field labels, a 12
        // font size, screen density and checkbox images. The sign status is reset last so each
        // session starts clean.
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

        // The checkbox PNGs are written to the temp folder only when missing, so later sessions
        // reuse the files.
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

        AnnotationDataMgr.getInstance().resetSignStatus();
    }

    void showSignFile(SignatureFile signFile) {
        // Without a current signee only an error is logged; with one, the signee is stored and the
        // pages are reloaded in a posted step.
        creatorName = UserNameUtil.getActorFullName(signFile.getCreator());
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
        // Anonymous signers get the sign bar on their turn, and the more icon for statuses 30, 40,
        // 0 and 20. For others, status 20 with the user as current signee gives the sign bar,
        // enabled by the sign-file privilege; the remaining statuses show or hide the more icon.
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
            actionPanel.setSignActionBarMode(true, memberPrivileges != null && memberPrivileges.canSignFile());
        } else if ((signFile.getSignStatus() == 30) ||
                (signFile.getSignStatus() == 40) ||
                (signFile.getSignStatus() == 0)) {
            actionPanel.setMoreIconMode(true);
        } else if (signFile.getSignStatus() == 20) {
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
        // AnnotationDataMgr is shared state reached through getInstance and outlives this
        // fragment; onCreate reads its stage to restore a session, so clearing it here keeps a
        // closed viewer's stage, signee and paths from carrying over.
        if (AnnotationDataMgr.getInstance().getSignStage() != AnnotationDataMgr.SIGN_STAGE_NONE) {
            AnnotationDataMgr.getInstance().setSignStage(AnnotationDataMgr.SIGN_STAGE_NONE);
        }

        AnnotationDataMgr.getInstance().setCurrentSignee(null);
        AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
        AnnotationDataMgr.getInstance().setMySignaturePath(null);
        AnnotationDataMgr.getInstance().setMyInitialPath(null);
        AnnotationDataMgr.getInstance().setAnonymousSign(false);
    }

    private void updateAccordingToSignStatus() {
        // Posted so that getPrimaryFragment returns the newly attached page, which is then put
        // into the mode of the current stage.
        Log.i(TAG, "updateAccordingToSignStatus() called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_ASSIGN) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    //==============================================================
    // Pagination
    //==============================================================

    final void updatePageIndicator() {
        // Outside sign mode numbering is within the current file: with files of 2 and 3 pages and
        // pager position 3, the page is the second of the second file, so pageIndex becomes 1 and
        // pageCount 3 and the text is built from 2 and 3. In sign mode the whole pager counts.
        int pageIndex = pager.getCurrentItem();
        int pageCount = pagerAdapter.getCount();

        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_NONE) {
            EntityBase entity = pagerAdapter.getPage(pageIndex);
            if (entity instanceof BinderPage) {
                BinderFile file = ((BinderPage) entity).getFile();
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

        // Only the outer controls of force-read mode or an opened folder need the extra update.
        if (isForceRead || isFolderOpened) {
            updatePageControls(pageIndex, pageCount);
        }
    }

    //==============================================================
    // Camera
    //==============================================================

    private void adjustPagerTopMargin() {
        // The pager moves down by the action bar height so sign panels do not cover the page top.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) pager).getLayoutParams();
        params.topMargin = ((int) getResources().getDimension(R.dimen.action_bar_height));
    }

    /**
     * Starts the floating window service, asking for the overlay permission first if needed.
     */
    private void startFloatingCamera(int hint) {
        Log.i(TAG, "startFloatingCamera: cameraId={}", hint);
        // From Android M the overlay permission screen opens first and onActivityResult continues
        // under REQUEST_DRAW_ON_FLOATING_NOTE; otherwise the floating window service is bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, REQUEST_DRAW_ON_FLOATING_NOTE);
        } else {
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(getContext(), FloatingWindowService.class);
                // The connection is created once and reused; stopFloatingCamera nulls it after
                // unbinding, so the next start builds a new one.
                if (floatingServiceConnection == null) {
                    floatingServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            Log.i(TAG, "onServiceConnected");
                            if (getActivity() == null) {
                                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                                return;
                            }
                            FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) service;
                            floatingWindowService = binder.getFloatingWindowService();
                            floatingWindowService.setOnFloatingWindowListener(PagerFragmentImpl.this);

                            // The floating window's camera view is handed to the clip client, so
                            // an ongoing recording switches to it.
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
                // The service receives the camera and the status bar height as extras.
                intent.putExtra("cameraId", hint);
                intent.putExtra("statusBarHeight", UIDevice.
                        getStatusBarHeight(getActivity()));
                context.bindService(intent, floatingServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Stops the camera and releases the service connection.
     */
    private void stopFloatingCamera() {
        // There is nothing to stop before the service has been bound.
        if (floatingWindowService == null && floatingServiceConnection == null) {
            Log.w(TAG, "stopFloatingCamera: floating window service is not registered!");
            return;
        }

        // The camera is stopped before unbinding, and stopService follows so the service ends even
        // though it was bound with auto-create.
        Context context = getContext();
        if (context != null) {
            if (floatingServiceConnection != null) {
                if (floatingWindowService != null) {
                    floatingWindowService.stopCamera();
                }
                // unbind
                context.unbindService(floatingServiceConnection);
                floatingServiceConnection = null;
            }
            context.stopService(new Intent(context, FloatingWindowService.class));
        }
    }

    /**
     * Starts the full screen camera.
     */
    private void startFullScreenCamera(int cameraId) {
        // A failure to open the camera ends the activity in clip mode, which exists only to
        // record; otherwise it is ignored.
        Log.i(TAG, "startFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.startFullscreenCamera(cameraId);
                setCameraView(actionPanel.getCameraView());
                if (((PageDetailPanel) actionPanel).isAnnotationActive()) {
                    ((PageDetailPanel) actionPanel).stopAnnotation();
                }
            } catch (Exception e) {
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
        // The camera view is detached even if stopping the panel camera failed, so the clip client
        // never keeps a dead view.
        Log.i(TAG, "stopFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.stopFullscreenCamera(bUpdatePageList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setCameraView(null);
    }

    //==============================================================
    // Sign
    //==============================================================

    private boolean isMyTurnToSign() {
        // It is the user's turn only when the current signee is the user's own signee and has
        // status 2.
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
        // Field and clip client stay in step, so a recording started later receives the camera
        // through doRecord.
        this.cameraView = cameraView;
        if (clipClient != null) {
            clipClient.setCameraView(cameraView);
        }
    }

    private boolean isClipMode() {
        // The "binder-clip" argument marks a viewer launched only to record a clip.
        Bundle args = getArguments();
        return args != null && args.getBoolean("binder-clip", false);
    }

    private Parcelable getFolderArgument() {
        Bundle args = getArguments();
        return args != null ? args.getParcelable("folder") : null;
    }

    private void showViewFileDialog(BinderFile file, String title, String message) {
        // The tag ties this dialog to the password view in getView and the password handling in
        // onClickPositive; the full file is stored so it can be rebuilt.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.View, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setView(this);

        Bundle args = new Bundle();
        BinderFileVO fileVO = new BinderFileVO();
        fileVO.copyFrom(file);
        args.putParcelable("entity", Parcels.wrap(fileVO));
        builder.setExtras(args);

        final String TAG_ALERT_DIALOG = "enter_password_dlg";
        showDialog(builder.create(), TAG_ALERT_DIALOG);
    }

    private boolean isCopyToEnabled() {
        // Needs the flag and, when a config exists, its copy switch.
        boolean enabled = Flaggr.getInstance().isEnabled(R.bool.enable_copy_to);

        if (chatConfig != null) {
            enabled = enabled && chatConfig.isCopyToEnabled();
        }

        return enabled;
    }

    private void setControlsVisible(boolean visible) {
        if (actionPanel != null) {
            // The action panel is the inverse of the outer controls: it is hidden while they show.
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
            // The pagination view is marked dirty according to showGroupIndicator.
            paginationView.setDirty(showGroupIndicator);
        }

        if (pagerButtonsLayout != null) {
            // The page buttons and index title appear only in force-read mode, not for an opened
            // folder.
            pagerButtonsLayout.setVisibility(visible && isForceRead ? View.VISIBLE : View.GONE);
        }

        if (pageIndexTitle != null) {
            pageIndexTitle.setVisibility(visible && isForceRead ? View.VISIBLE : View.GONE);
        }
    }

    private void bindViews(View view) {
        // Views of the outer force-read and folder layout; this fragment handles clicks on the
        // close button, the arrows and the pagination view.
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
        paginationView.setOnClickListener(this);
        actionButton1 = (TransactionButton) view.findViewById(R.id.outer_btn_action_1);
        actionButton2 = (TransactionButton) view.findViewById(R.id.outer_btn_action_2);
        actionButton3 = (TransactionButton) view.findViewById(R.id.outer_btn_action_3);
        pageIndexTitle = (TextView) view.findViewById(R.id.outer_page_index_title);
        pagerButtonsLayout = view.findViewById(R.id.outer_layout_pager_buttons);
    }

    private void updatePageControls(int pageIndex, int pageCount) {
        // Updates the outer controls from the page's place in its file and the file's place in the
        // list. With files A, B and C on the last page of B, sequence is 2 of 3, so button 3 reads
        // Next and moves to C; on the first page of B it reads Previous. On a single-page middle
        // file, Next wins.
        int totalPageCount = pagerAdapter.getCount();
        int position = pager.getCurrentItem();

        // pageIndex and pageCount are within the current file;
        // position and totalPageCount are within the entire pager.

        // 1-based index of the current file among all files.
        int sequence = 1;
        // sequence stays 1 when the current page's file is not found in the list.
        List<BinderFile> files = getFiles();
        BinderFile selectedFile = toFile(getCurrentPage());

        int size = files.size();
        for (int i = 0; i < size; i++) {
            if (selectedFile.equals(files.get(i))) {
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

        // The transaction buttons appear only at the last position of the whole pager in
        // force-read mode, so the reader must reach the end before confirming.
        if (actionButton1 != null) {

            actionButton1.setVisibility(position + 1 == totalPageCount && isForceRead ? View.VISIBLE : View.INVISIBLE);
        }

        if (actionButton2 != null) {
            actionButton2.setVisibility(position + 1 == totalPageCount && isForceRead ? View.VISIBLE : View.INVISIBLE);
        }

        boolean visible = true;
        if (actionButton3 != null) {
            String label = null;
            View.OnClickListener listener = null;
            if (pageIndex + 1 == pageCount && sequence < size) {
                visible = true;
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

        // The title shows the current file's number and the file count, from sequence and size.
        if (pageIndexTitle != null) {
            pageIndexTitle.setVisibility(isForceRead ? View.VISIBLE : View.GONE);
            pageIndexTitle.setText(getString(
                    R.string.Viewing_Document,
                    sequence, size
            ));
        }
    }
}
