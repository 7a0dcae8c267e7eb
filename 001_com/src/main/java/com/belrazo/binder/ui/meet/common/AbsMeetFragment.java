/*
 * Runs the live meeting screen. It inflates one layout with a header and a footer of controls,
 * hosts the sharing, screen-share pause, video and live chat child fragments, and flips a
 * ViewFlipper between the meet-control, sharing and video panels. User taps become calls on the
 * LiveMeetPresenter, or on listeners from the MeetSessionControllerImpl looked up by meet id when
 * the host app registered them; the presenter reports back through the LiveMeetView callbacks,
 * which switch panels and repaint buttons. LiveMeetManager is the shared source of meeting state
 * (host, presenter, sharing, video joined) that panel choice and menus read. The order is fixed:
 * onCreate restores fields and finds the controller, onViewCreated builds views and picks the
 * first panel, onActivityCreated asks for permissions and may auto-start sharing, audio or video,
 * and onDestroy releases the presenter and helpers.
 */
package com.belrazo.binder.ui.meet.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.AbsLiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.binder.ui.meet.LiveMeetView;
import com.belrazo.binder.ui.meet.LiveSharingFragment;
import com.belrazo.binder.ui.meet.ScreenSharePauseFragment;
import com.belrazo.binder.ui.meet.ShareFileHelper;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.meetingroom.MeetRoomParticipantFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pageview.PageDetailPanel;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.LocalSMSClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.util.Log;

import app.actionsheet.ActionSheetFragment;
import app.bubble.ui.BubbleTagFragment;
import call.CallSession;
import app.state.CallState;
import app.chooser.SelectBinderFragment;
import ui.dialin.DialInFragment;
import app.meet.floating.FloatingMeetManager;
import app.media.MediaProcessTask;
import app.share.ShareManager;
import roster.VideoWindowMode;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Abstract base for the meeting screen. It implements the view contract and the listener
 * interfaces of its child fragments and of the keypad, so each of them calls straight back into
 * this one object. This class never assigns presenter itself, so most of its wrappers check the
 * presenter for null before forwarding to it.
 */
public abstract class AbsMeetFragment extends MXFragment implements LiveMeetView, ShareFileHelper.OnShareFileCallback, LiveMeetFragmentContainer.onMotionEventListener, VideoFragment.OnVideoFragmentActionListener, LiveChatFragment.OnLiveChatEventListener, KeypadView.OnKeypadListener, View.OnClickListener, ParticipantGridFragment.OnSingleTapListener {

    private static final String TAG = "AbsMeetFragment";

    /**
     * GlobalSettings key under which the saved signature image path is read, both when the
     * signature editor opens in onEditSignature and again when that editor returns in
     * onActivityResult.
     */
    private final static String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";

    // Panels of the flipper
    private final static int PANEL_MEET_CONTROL = 1;
    /**
     * These values are used directly as ViewFlipper child indexes in setDisplayedChild, so the
     * layout's child order must match them. Index 0 has no constant here and is shown only by
     * switchToMeetControl, while this user presents a screen share.
     */
    private final static int PANEL_SHARE = 2;
    private final static int PANEL_VIDEO_CANVAS = 3;

    /**
     * Ids of the sharing menus. Add File and Stop Sharing appear in showSharingMenu while a file
     * is shared, and the screen-share stop appears in showStopSharingMenu; onSharingItemSelected
     * and onStopSharingItem match them.
     */
    private final static int ACTION_STOP_SHARING = 104;
    private final static int ACTION_ADD_FILE = 105;
    private final static int ACTION_STOP_SCREEN_SHARING = 106;

    /**
     * Items of the share-options menu, handled by onShareOptionSelected. onActivityCreated also
     * passes ACTION_SHARE_PAGES directly to that method to auto-share files without showing the
     * menu.
     */
    private final static int ACTION_SHARE_PAGES = 3;
    private final static int ACTION_SHARE_SCREEN = 4;

    // "More" menu actions
    private final static int ACTION_INVITE = 0;
    /**
     * These ids are stored with the items of the adapter from createMoreAdapter, read back through
     * getItemId in the more-button dialog and dispatched by onMoreItemClick, so each must stay
     * unique within this group.
     */
    private final static int ACTION_PARTICIPANTS = 1;
    private final static int ACTION_MORE_MUTE_ALL = 2;
    private final static int ACTION_LOCK_MEET = 3;
    private final static int ACTION_UNLOCK_MEET = 4;
    private final static int ACTION_START_RECORD = 5;
    private final static int ACTION_STOP_RECORD = 6;
    private final static int ACTION_RESUME_RECORD = 7;
    private final static int ACTION_COPY_MEET_LINK = 8;
    private final static int ACTION_SEND_MEET_LINK = 9;
    private final static int ACTION_MORE_LEAVE_AUDIO = 10;

    /**
     * Audio action for leaving the audio conference. The more menu's ACTION_MORE_LEAVE_AUDIO is
     * mapped onto this id in onMoreItemClick before onAudioOptionItemClick handles it.
     */
    private final static int ACTION_LEAVE_VOICE = 110;

    /**
     * Camera menu ids handled by onCameraMenuItem. They share values with the voice option ids
     * further down, but each set is matched only in its own switch, so the overlap does not mix
     * them.
     */
    private final static int ACTION_FRONT_CAMERA = 101;
    private final static int ACTION_BACK_CAMERA = 102;
    private final static int ACTION_STOP_CAMERA = 103;

    /**
     * Audio action ids dispatched by onAudioOptionItemClick. showAudioMenu passes the mute and
     * unmute ids straight in on a tap rather than offering them as menu items.
     */
    private final static int ACTION_UNMUTE_VOIP = 107;
    private final static int ACTION_MUTE_VOIP = 108;
    private final static int ACTION_MUTE_ALL = 109;

    /**
     * Voice option ids stored with the items of createVoiceAdapter and dispatched by
     * onVoiceOptionClick when the user picks an entry in the audio option dialog.
     */
    private final static int ACTION_VOIP_CALL = 101;
    private final static int ACTION_DIAL_IN = 102;

    // RequestCode
    private static final int REQ_PICK_IMAGE = 201;
    /**
     * REQ_PICK_IMAGE, REQ_EDIT_SIGNATURE and REQ_EDIT_BUBBLE are matched in onActivityResult. Any
     * other code goes to the superclass, and every result, matched or not, is then passed on to
     * shareFileHelper as well.
     */
    private static final int REQ_EDIT_SIGNATURE = 202;
    private static final int REQ_EDIT_BUBBLE = 203;

    /**
     * Result code for the overlay permission screen. onActivityResult only logs whether drawing
     * over other apps is allowed now; it takes no further action either way.
     */
    private static final int REQ_SYSTEM_ALERT_PERM = 109;

    /**
     * Permission request codes. onRequestPermissionsResult retries the camera, image pick and
     * snapshot actions when granted. REQ_AUDIO_PERMISSION and REQ_READ_PHONE_STATE have no case
     * there, so granting them starts nothing in this class and reaches only shareFileHelper.
     */
    private static final int REQ_AUDIO_PERMISSION = 104;
    private static final int REQ_CAMERA_PERMISSION = 110;
    private static final int REQ_SNAP_SCREEN = 134;
    private static final int REQ_READ_PHONE_STATE = 138;

    /**
     * Host-app hooks for this meeting, fetched by meet id in onCreate. Each listener getter may
     * return null, and every caller then falls back to the built-in behaviour of this class.
     */
    protected MeetSessionControllerImpl sessionController;

    /**
     * Receives the user actions and reports back through the LiveMeetView methods. It is cleaned
     * up and set to null in onDestroy, so any later call into the wrappers finds null and does
     * nothing.
     */
    protected LiveMeetPresenter presenter;

    protected ImageButton voiceButton;
    private ProgressBar voiceProgress;
    private TextView meetIdText;
    private ImageButton endMeetButton;
    protected ImageButton speakerButton;
    private ImageButton liveChatButton;
    private RelativeLayout speakerLayout;
    private TextView chatBadgeText;

    /**
     * Holds the panels. Its displayed child index is the current panel; it is saved as mPanelId
     * and passed to the floating manager when the meeting is minimized.
     */
    private ViewFlipper flipper;

    /**
     * The child fragments are first looked up in the retained child manager and created only when
     * absent, so after a recreate the surviving instances are reused instead of being added twice.
     */
    private LiveSharingFragment sharingFragment;
    private ScreenSharePauseFragment sharePauseFragment;
    private VideoFragment videoFragment;
    private ImageButton moreButton;

    private View liveChatHolder;
    private LiveChatFragment liveChatFragment;

    private View recIndicator;
    private View lockIndicator;

    private View titleLayout;
    private View meetTitleLayout;
    private View chatButtonContainer;
    private View actionBarHeader;
    protected TextView meetInfoTimeText;

    private View actionBarFooter;
    protected ImageButton videoButton;
    protected ImageButton sharingButton;

    /**
     * Popup for the selected-annotation context menu. It is created on first show and nulled on
     * hide, so the next show after a hide builds a new one at the new position.
     */
    private TooltipPopupWindow annotationTooltip;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplit;
    private View editSplit;

    /**
     * Content view of that popup, inflated once and kept for the life of the fragment. Its four
     * buttons forward to the matching selection actions on sharingFragment.
     */
    private View annotationContextView;

    /**
     * Saved and restored by Icepick. setMeetLink sets it, and copying or texting the link does
     * nothing while it is empty or null.
     */
    @State
    String mMeetLink;
    /**
     * Written with the flipper's child index just before saving state. restorePanel recomputes the
     * panel from meeting state and does not read this value back.
     */
    @State
    int mPanelId;

    /**
     * Lazily built popup holding an animated image that marks a playing audio bubble; see
     * onShowBubblePlayIndicator for how it is placed and stopped.
     */
    private PopupWindow audioIndicatorPopup;
    private ImageView audioIndicatorImage;

    protected ShareFileHelper shareFileHelper;

    /**
     * Tracks whether the header and footer are meant to be visible. The tap handlers toggle this
     * flag, while isControlsVisible reads the header's actual visibility instead.
     */
    private boolean controlsShown;
    /**
     * True while an annotation is in progress. Taps on the sharing panel are ignored while it is
     * set, so the bars stay hidden until onAnnotationEnded clears it.
     */
    private boolean annotating;
    /**
     * Set when the signature editor opens with no saved signature, so that when the editor returns
     * the newly saved signature is added as an image annotation.
     */
    private boolean pendingSignature;

    protected boolean pendingStart;
    /**
     * Kept so that quitMeet can dismiss it if it is still showing when the meeting ends.
     */
    private AlertDialog audioOptionDialog;

    protected User currentUser;

    /**
     * Public view URL of the meeting recording. It stays null until fetched; fetchRecordingUrl
     * skips the request once it is set, and quitMeet hands it to the customizer callback.
     */
    private String recordingUrl = null;

    /**
     * Set to true when recording starts in setRecordingState and cleared again at the end of
     * quitMeet.
     */
    private boolean recordingActive = false;

    /**
     * Makes quitMeet run only once, and stops onPause from switching to the floating view after
     * the meeting has ended.
     */
    private boolean meetEnded = false;
    /**
     * Whether the chat panel is open. setChatBadge throws for any nonzero count while this is
     * true.
     */
    private boolean chatShown;

    /**
     * The call view widgets below are set only by initCallView. Until then they are null, and the
     * methods that touch them check for that first.
     */
    protected MeetBgCallButton keypadButton;
    private MXAvatarImageView calleeAvatar;
    private ViewGroup ucCallView;
    private MXRippleView rippleView;
    protected TextView durationText;
    private MediaPlayer ringbackPlayer;
    protected ViewGroup meetControlContainer;
    protected TextView callStatusText;
    private ViewFlipper callFlipper;
    private TextView calleeNameText;
    private KeypadView keypadView;

    //record time stamp
    protected long callStartTime;
    /**
     * Set by finish before the activity closes, whether it closes at once or after the delayed
     * MSG_FINISH message.
     */
    protected boolean finishRequested;

    /**
     * The more-menu dialog, kept so quitMeet can dismiss it if it is still showing.
     */
    AlertDialog alertDialog;

    /**
     * Events that handleSessionState maps to a panel switch. The code values are stored, but the
     * switch matches on the constants themselves.
     */
    protected enum SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        private int code;

        SessionStateChange(int code){
            this.code = code;
        }
    }

    /**
     * If the application delegate is not initialized, the method returns right after super,
     * leaving the saved fields unrestored and shareFileHelper and sessionController null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }
        // Restores the @State fields, mMeetLink and mPanelId, from the saved bundle; a null bundle
        // leaves them at their defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);

        shareFileHelper = new ShareFileHelper(this, this);
        // The controller is registered under the current meet id and the key
        // MeetSessionController. A missing entry gives null, which every use of sessionController
        // in this class checks.
        sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies every id looked up in setupHeader, setupFooter and onViewCreated.
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the current flipper child before Icepick writes the @State fields, so the saved
        // value is the panel on screen at that moment.
        mPanelId = flipper.getDisplayedChild();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onShareWhiteboard() {
        if (null != presenter) {
            // Names the whiteboard from the localized word Whiteboard, an underscore and the local
            // date-time string, then asks the presenter to start it; nothing happens without a
            // presenter.
            String date = DateFormatUtil.getLocalDateTimeString(getActivity());
            String whiteboardName = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + date;
            presenter.startWhiteBoard(whiteboardName);
        }
    }

    @Override
    public void onShareFile(String path) {
        // Each share callback from ShareFileHelper forwards straight to the matching presenter
        // start method and is dropped when the presenter is already gone.
        if (null != presenter) {
            presenter.startShareFile(path);
        }
    }

    @Override
    public void onShareVideoFile(MediaProcessTask.VideoInfo videoInfo) {
        if (null != presenter) {
            presenter.startShareVideoFile(videoInfo);
        }
    }

    @Override
    public void onShareGeoLocation(MediaProcessTask.PhotoInfo photoInfo, String url) {
        if (null != presenter) {
            presenter.startShareGeoLocation(photoInfo, url);
        }
    }

    @Override
    public void onShareWebUrl(String title, String url) {
        if (null != presenter) {
            presenter.startShareUrlFile(title, url);
        }
    }

    @Override
    public void onShareWebNote(String title, String url) {
        if (null != presenter) {
            presenter.startShareWebNote(title, url);
        }
    }

    @Override
    public void onShareBinderFiles(String binderId, List<BinderFile> files) {
        if (null != presenter) {
            presenter.startShareBinderFiles(binderId, files);
        }
    }

    @Override
    public void onShareRemoteDesktopFile(DesktopAgent agent, Entry entry) {
        if (null != presenter) {
            presenter.startShareAgentFiles(agent, entry);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupHeader and setupFooter must run before updateControls, because it reads the header
        // and footer views they find. controlsShown is then set to true so the first tap hides the
        // bars.
        super.onViewCreated(view, savedInstanceState);

        setupHeader(view);

        setupFooter(view);

        updateControls();

        controlsShown = true;

        flipper = view.findViewById(R.id.flipper);
        // All child fragments go into the retained child manager, so the find-then-add steps below
        // reuse instances that survived a configuration change.
        final FragmentManager fm = getRetainedChildFragmentManager();

        meetControlContainer = view.findViewById(R.id.meet_control_container);

        sharingFragment = (LiveSharingFragment) FragmentUtil.findFragmentById(fm, R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new LiveSharingFragment();
            FragmentUtil.addFragmentById(fm, sharingFragment, null, R.id.sharing_container);
        }
        // The listeners are set again on every view creation because the fragment may be reused
        // while this view is new; onDestroyView clears both of them.
        sharingFragment.setMotionEventListener(this);
        sharingFragment.setEventListener(new AbsLiveSharingFragment.OnLiveSharingEventListener() {
            @Override
            public void onAnnotationStarted() {
                AbsMeetFragment.this.setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void onAnnotationToolSelected() {
                AbsMeetFragment.this.setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void onAnnotationEnded() {
                AbsMeetFragment.this.setControlsVisible(true);
                annotating = false;
            }

            @Override
            public void onSnapClick() {
                Log.d(TAG, "onSnapClick");
                saveSnapshot();
            }

            @Override
            public BinderPage getCurrentPage() {
                // Looks up the page fragment that the sharing start callbacks add into
                // fl_pager_holder; it returns null when nothing is being shared.
                SharingPageFragment fragment = (SharingPageFragment) FragmentUtil.findFragmentById(fm, R.id.fl_pager_holder);
                return fragment != null ? fragment.getSharingPage() : null;
            }
        });

        // The pause fragment is found or added the same way, though no listener is attached to it
        // here.
        sharePauseFragment = (ScreenSharePauseFragment) FragmentUtil.findFragmentById(fm, R.id.meet_sharing_pause);
        if (sharePauseFragment == null) {
            sharePauseFragment = new ScreenSharePauseFragment();
            FragmentUtil.addFragmentById(fm, sharePauseFragment, null, R.id.meet_sharing_pause);
        }

        videoFragment = (VideoFragment) FragmentUtil.findFragmentById(fm, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            FragmentUtil.addFragmentById(fm, videoFragment, null, R.id.video_container);
        }

        liveChatFragment = (LiveChatFragment) FragmentUtil.findFragmentById(fm, R.id.livechat_container);
        if (liveChatFragment == null) {
            liveChatFragment = new LiveChatFragment();
            FragmentUtil.addFragmentById(fm, liveChatFragment, null, R.id.livechat_container);
        }
        liveChatFragment.setEventListener(this);

        // Tapping the holder itself closes the chat through onChatWindowClosed, the same path the
        // chat fragment uses for its own close event.
        liveChatHolder = view.findViewById(R.id.livechat_holder);
        liveChatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatWindowClosed(v);
            }
        });

        // 初始化面板
        restorePanel(savedInstanceState);

        // Removes any action sheet still registered under the tag action_sheet, so a sheet
        // restored from a previous view does not stay on screen.
        Fragment replaceFragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (replaceFragment instanceof ActionSheetFragment) {
            ((ActionSheetFragment) replaceFragment).removeFromManager();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LiveMeetManager.getInst().initWakeLock();

        AndroidUtils.requestSystemAlertPermission(this);

        List<String> permList = new ArrayList<>(2);

        // Throughout this class a true result from AndroidUtils.checkSelfPermission means the
        // permission still has to be requested, which is why a true result adds it to the list.
        if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.READ_PHONE_STATE)) {
            Log.i(TAG, "Request PHONE_STATE permission.");
            permList.add(Manifest.permission.READ_PHONE_STATE);
        }

        // BLUETOOTH_CONNECT is a runtime permission only above Android 11 (R), so it is checked
        // and requested only on those versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT)) {
                permList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        // Both permissions go out in one request under REQ_READ_PHONE_STATE; an empty list sends
        // no request at all.
        if (permList.size() > 0) {
            requestPermissions(permList.toArray(new String[0]), REQ_READ_PHONE_STATE);
        }

        // The automatic actions run only on a fresh start and only once a presenter exists, so a
        // configuration change does not repeat them.
        if (null == savedInstanceState && null != presenter) {
            // A host with nothing shared yet and an empty or missing page list shares their
            // location first when the meeting config asks for it. Otherwise the other auto-start
            // options are tried, and more than one of them may fire.
            if (LiveMeetManager.getInst().isHost()
                    && !LiveMeetManager.getInst().isSharingInProgress()
                   && (LiveMeetManager.getInst().getAllPages() == null || LiveMeetManager.getInst().getAllPages().isEmpty())
                    && sessionController != null && sessionController.getMeetSessionConfig().isAutoShareHostLocation()) {
                shareFileHelper.fetchCurrentLocation();
            } else {
                if (LiveMeetManager.getInst().dsNeedAutoStart()) {
                    Log.i(TAG, "auto start screen sharing.");
                    startScreenShare();
                }

                if (MXUIFeatureConfig.hasAutoShareFile()) {
                    // Reuses the share-menu path exactly as if the user had picked Share Pages.
                    onShareOptionSelected(ACTION_SHARE_PAGES);
                }

                if (MXUIFeatureConfig.hasAutoShareWhiteboard()) {
                    onShareWhiteboard();
                }
            }

            // Audio handling depends on whether the provider's user agent equals a fixed string.
            // In that case the voice dialog appears only when no audio auto-join is pending, audio
            // is not joined, and neither the audio nor the PBX manager holds a call session.
            if ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
                if (callSession == null) {
                    callSession = PBXCallManager.getInstance().getCallSession();
                }
                Log.i(TAG, "onActivityCreated: callsession={}", callSession);
                if (!LiveMeetManager.getInst().audioNeedAutoJoin() && !presenter.isInAudio() && null == callSession) {
                    showVoiceOptionDialog(true);
                }
            } else {
                // Otherwise only MXAudioCallManager is checked. Without audio and a call, it joins
                // VoIP when auto-join is configured or else shows the voice dialog, then may
                // auto-start the front camera and, for a host, updates the meeting tags.
                CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
                if (!presenter.isInAudio() && null == callSession) {
                    if (MXUIFeatureConfig.hasAutoJoinVOIP()) {
                        startVoIP();
                    } else {
                        showVoiceOptionDialog(true);
                    }
                }
                if (!LiveMeetManager.getInst().isVideoSessionJoined() && MXUIFeatureConfig.hasAutoStartVideo()) {
                    startCameraWithPermission(MXCamerasUtil.getFrontCameraId());
                }

                if (LiveMeetManager.getInst().isHost()) {
                    LiveMeetManager.getInst().updateMeetTags();
                }
            }
        }
    }

    /**
     * Returns null when there is no presenter. Callers compare against specific statuses, so null
     * counts as not recording.
     */
    protected MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        if (presenter != null) {
            return presenter.getRecordingStatus();
        }
        return null;
    }

    /**
     * Saves what is shared on screen. Below Android 11 it needs storage write permission, requests
     * it and returns; onRequestPermissionsResult calls it again on a grant. A page of type 80
     * saves the monitor bitmap; types 20 and 90 with a file-presenting provider save a bitmap from
     * the page container; anything else, including no page, opens the generic save options.
     */
    private void saveSnapshot() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                List<String> permList = AndroidUtils.getReadStoragePermissionsList();
                permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(permList.toArray(new String[0]), REQ_SNAP_SCREEN);
                return;
            }
        }

        final SharingPageFragment fragment = (SharingPageFragment) FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        final EntityBase entityBase = fragment != null ? fragment.getCurrentPage() : null;
        // entityBase is null when no pager fragment exists. instanceof then fails, so a null page
        // falls through to showSaveOptionsFor.
        boolean isScreen = entityBase instanceof BinderPage && ((BinderPage) entityBase).getType() == 80;
        if (isScreen) {
            Bitmap bm = LiveMeetManager.getInst().getMonitorBitmap();
            // The file name is IMG_, then the result of buildImageName, then the page's updated
            // time, joined by underscores.
            GalleryUtil.saveImageToGallery(getActivity(), bm, String.format("IMG_%s_%s", buildImageName((BinderPage) entityBase), ((BinderPage) entityBase).getUpdatedTime()));
            UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
            return;
        }

        if (entityBase instanceof BinderPage && (((BinderPage) entityBase).getType() == 20 || ((BinderPage) entityBase).getType() == 90)
                && LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            final Fragment fragment1 = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            if (fragment1 != null && fragment1 instanceof SharingPageFragment) {
                SharingPageFragment fragment2 = (SharingPageFragment) fragment1;
                // A web page container renders itself to a bitmap. Any other container is cast to
                // the location page container, and its map is saved instead.
                if (((PageFragment) fragment2.getPrimaryFragment()).getPageContainer() instanceof WebPageContainer) {
                    Bitmap bm = ((WebPageContainer)((PageFragment) fragment2.getPrimaryFragment()).getPageContainer()).saveAsBitMap();
                    GalleryUtil.saveImageToGallery(getActivity(), bm, String.format("IMG_%s_%s", buildImageName((BinderPage) entityBase), ((BinderPage) entityBase).getUpdatedTime()));
                } else {
                    Bitmap bm = ((AbsLocationPageContainer)((PageFragment) fragment2.getPrimaryFragment()).getPageContainer()).saveMapAsBitmap();
                    GalleryUtil.saveImageToGallery(getActivity(), bm, String.format("IMG_%s_%s", buildImageName((BinderPage) entityBase), ((BinderPage) entityBase).getUpdatedTime()));
                }
                UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
                return;
            }
        }

        showSaveOptionsFor(entityBase);
    }

    /**
     * Builds the middle part of the snapshot file name from the page's binder id and a fixed
     * literal; a null page yields an empty string.
     */
    private String buildImageName(BinderPage page) {
        if (page == null) {
            return "";
        }
        return String.format("%s_%s", page.getBinderId(), "FIXME");
    }

    /**
     * Resets the ShareManager singleton and reconfigures it for this activity and target before
     * showing the options. The presenter is cast to PageElementsDataProvider, so the presenter in
     * use must implement that interface.
     */
    private void showSaveOptionsFor(EntityBase entityBase) {
        ShareManager.getInstance().cancel();
        ShareManager.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        ShareManager.getInstance().setActivity(getActivity());
        ShareManager.getInstance().setTarget(entityBase);
        ShareManager.getInstance().showSaveOptions();
    }

    @Override
    public void onClickUp() {
        // Only a touch release on the sharing panel toggles the bars. A null flipper means the
        // view is not built yet.
        if (null == flipper) {
            return;
        }
        if (flipper.getDisplayedChild() == PANEL_SHARE) { // Share
            onSharingSingleTap();
        }
    }

    /**
     * Finds and wires the header widgets. Optional views such as the meet id text, the indicators
     * and the title stub are checked for null, while the more and chat buttons are used directly.
     */
    private void setupHeader(View view) {
        actionBarHeader = view.findViewById(R.id.action_bar_header);
        actionBarHeader.setBackgroundColor(OrgBranding.getInstance().getMeetNavBgColor());

        moreButton = view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh adapter on each tap, so the items reflect the current host, audio
                // and recording state. No dialog appears when the adapter is null because there
                // are no items.
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                final ArrayAdapter adapter = createMoreAdapter(v, builder);
                if (adapter == null) {
                    return;
                }
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item id, not the row index, is what onMoreItemClick switches on.
                        onMoreItemClick((int) adapter.getItemId(which));
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // hide the more button if inviting is not allowed.
        if (TextUtils.equals("citi", "universal")) {
            moreButton.setVisibility(canInviteParticipants() ? View.VISIBLE : View.GONE);
        }

        final ImageButton floatingButton = view.findViewById(R.id.btn_switch_to_floating);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a host listener, the listener is told first and the floating window then
                // takes the current flipper panel. Without one the activity just finishes, and
                // onPause still switches to the floating view unless the meeting has ended.
                if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
                    sessionController.getSwitchToFloatingViewActionListener().onAction(v, null);
                    FloatingMeetManager.getInstance().switchToFloating(flipper.getDisplayedChild(), getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        // INVISIBLE hides the floating button but keeps its space in the header when the config
        // disables the minimized view.
        if (null != sessionController && !sessionController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            floatingButton.setVisibility(View.INVISIBLE);
        }

        titleLayout = view.findViewById(R.id.title_layout);

        // The title layout comes from a ViewStub. A RuntimeException from inflate is logged and
        // leaves meetTitleLayout null, and every later use checks for that.
        ViewStub viewStubTitle = view.findViewById(R.id.vsTitle);
        if(null != viewStubTitle){
            viewStubTitle.setLayoutResource(R.layout.layout_meet_title);
            try {
                meetTitleLayout = viewStubTitle.inflate();
            }catch (RuntimeException e){
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }

        // The title starts hidden; setControlsVisible and onCallUserExceed decide later when to
        // show it.
        if(null != meetTitleLayout) {
            meetTitleLayout.setVisibility(View.GONE);
        }

        meetIdText = view.findViewById(R.id.tv_call_id);
        if (meetIdText != null) {
            meetIdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMeetIdClick(v);
                }
            });
        }

        // The recording and lock indicators start hidden; updateControls, setRecordingState and
        // showLockIndication show them.
        recIndicator = view.findViewById(R.id.iv_rec_indication);
        if (null != recIndicator) {
            recIndicator.setVisibility(View.INVISIBLE);
        }

        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (null != lockIndicator) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }

        meetInfoTimeText = view.findViewById(R.id.meet_info_time);

        liveChatButton = view.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChat();
            }
        });
        // The whole chat button container is hidden when chat is unavailable, so the badge inside
        // it is hidden too.
        chatButtonContainer = view.findViewById(R.id.chat_btn_container);
        if (chatButtonContainer != null) {
            chatButtonContainer.setVisibility(isChatAvailable() ? View.VISIBLE : View.GONE);
        }
        chatBadgeText = view.findViewById(R.id.tv_badge);
    }

    /**
     * Defaults to true when there is no controller or config, so chat stays available unless a
     * meeting config turns it off.
     */
    private boolean isChatAvailable() {
        if (sessionController != null && sessionController.getMeetSessionConfig() != null) {
            return sessionController.getMeetSessionConfig().isChatEnabled();
        }

        return true;
    }

    /**
     * Finds and wires the footer: voice, speaker, end, video and sharing buttons. Each click
     * handler opens a menu or dialog rather than acting on state directly.
     */
    private void setupFooter(View view) {
        actionBarFooter = view.findViewById(R.id.action_bar_footer);

        voiceButton = view.findViewById(R.id.btn_voice);
        voiceProgress = view.findViewById(R.id.progress_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAudioMenu(view);
            }
        });

        speakerLayout = view.findViewById(R.id.layout_speaker);
        speakerButton = view.findViewById(R.id.btn_speaker);

        // Seeds the speaker icon from the audio manager's current route, then enables the button
        // only if this user is in the VoIP channel.
        if (null != LiveMeetManager.getInst().getMXAudioManager()) {
            setSpeakerButtonChecked(LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn());
        }
        updateSpeakerButton();
        // Flips the route based on the audio manager's current state, not on the button image. The
        // click itself does not change the icon; that happens only through
        // setSpeakerButtonChecked.
        speakerButton.setOnClickListener(v -> {
            LiveMeetManager.postMeetLog("[UserAction]mSpeakerToggleBtn clicked");
            MXAudioManager audioMgr = LiveMeetManager.getInst().getMXAudioManager();
            if (null != audioMgr) {
                boolean forceSpeaker = !audioMgr.isSpeakerphoneOn();
                Log.i(TAG, "onClick: changed to {}", forceSpeaker);
                audioMgr.forceSpeakerOn(forceSpeaker);
            }
        });

        endMeetButton = view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbsMeetFragment.this.onEndMeetClick(v);
            }
        });

        videoButton = view.findViewById(R.id.btn_video);

        // The video icon starts as muted; updateVideoButton replaces it once the video state is
        // known.
        videoButton.setImageResource(R.drawable.meet_video_muted);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraMenu(videoButton);
            }
        });

        sharingButton = view.findViewById(R.id.btn_sharing);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveMeetManager.postMeetLog("[UserAction]onClickSharing");
                // While a file or screen share is running, the button opens the stop, force-stop
                // or warning flow; otherwise it offers what to share.
                if (isFileSharing() || isScreenSharing()) {
                    onSharingButtonClick(v);
                } else {
                    showShareOptions(sharingButton);
                }
            }
        });
    }

    /**
     * A host listener takes over entirely. Otherwise, in a call the meeting is left at once after
     * ringback stops, unless there are files to save and saving is enabled, which shows the end
     * dialog instead; outside a call the dialog is always shown.
     */
    private void onEndMeetClick(View v) {
        LiveMeetManager.postMeetLog("[UserAction] Exit button is clicked");
        if (null != sessionController && sessionController.getEndOrLeaveMeetActionListener() != null) {
            sessionController.getEndOrLeaveMeetActionListener().onAction(v, null);
        } else {
            if (LiveMeetManager.getInst().isInCall()) {
                if (hasFileToSave() && MXUIFeatureConfig.hasSaveMeetFile()) {
                    showEndMeetDialog(v);
                } else {
                    stopRingback();
                    leaveMeet();
                }
            } else {
                showEndMeetDialog(v);
            }
        }
    }

    final boolean isFileSharing() {
        return null != presenter && presenter.isFileShareStarted();
    }

    private boolean isScreenSharing() {
        return null != presenter && presenter.isScreenShareStarted();
    }

    /**
     * Repaints the header and footer from the feature config and the presenter. It can run before
     * a presenter exists, in which case the parts based on the presenter are skipped.
     */
    private void updateControls() {
        if (null != meetIdText) {
            if (!MXUIFeatureConfig.hasMeetID()) {
                meetIdText.setVisibility(View.INVISIBLE);
            } else {
                meetIdText.setVisibility(View.VISIBLE);
            }
        }
        if (null != recIndicator) {
            // For a host, the recording indicator is only ever shown here, for a started or
            // resumed recording, followed by a recording URL fetch; this method never hides it for
            // a host.
            if (!isHost()) {
                recIndicator.setVisibility(View.INVISIBLE);
            } else {
                MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
                if (status == MxSessionProvider.MxRecordingStatus.RESUMED || status == MxSessionProvider.MxRecordingStatus.STARTED) {
                    recIndicator.setVisibility(View.VISIBLE);
                    fetchRecordingUrl();
                }

            }
        }
        if (null != lockIndicator) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }

        // Only the unsupported cases are painted here; the supported states come from
        // setAudioButtonStatus and updateVideoButton.
        if (null != presenter && !presenter.isVoIPSupported()) {
            voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
        }

        if (null != presenter && !presenter.isVideoSupported()) {
            videoButton.setImageResource(R.drawable.meet_video_muted);
        }
    }

    /**
     * Toggles the bars from controlsShown unless an annotation is in progress.
     */
    private void onSharingSingleTap() {
        if (annotating) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        setControlsVisible(!controlsShown);
    }

    /**
     * To hide, slides the header up by its own height and the footer down by its own height; to
     * show, moves both back to 0. The title shows only when the bars are visible and there is no
     * call.
     */
    private void setControlsVisible(boolean visible) {
        controlsShown = visible;

        if (meetTitleLayout != null) {
            meetTitleLayout.setVisibility(visible && !LiveMeetManager.getInst().isInCall() ? View.VISIBLE : View.GONE);
        }

        if (visible) {
            AnimationHelper.translateY(actionBarHeader, 0, View.VISIBLE);
            AnimationHelper.translateY(actionBarFooter, 0, View.VISIBLE);
            // Uses the footer's measured height. Before layout that is 0, so the margin would then
            // be just the fixed 10.
            updateVideoBottomMargin(actionBarFooter.getHeight());
            updateSpeakerButton();
        } else {
            int height = actionBarHeader.getHeight();
            int footerHeight = actionBarFooter.getHeight();
            AnimationHelper.translateY(actionBarHeader, -height, View.GONE);
            AnimationHelper.translateY(actionBarFooter, footerHeight, View.GONE);
            updateVideoBottomMargin(0);
        }
    }

    /**
     * Adds a fixed 10 to the footer height: a footer of 120 gives 130 for both the video
     * thumbnails and the sharing video frame. Nothing changes when there is no video screen view.
     */
    private void updateVideoBottomMargin(int footerHeight) {
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            int margin = footerHeight + 10;
            LiveMeetManager.getInst().getVideoScreenView().setThumbsBottomMargin(margin);
            if (sharingFragment != null) {
                sharingFragment.setVideoFrameBottomMargin(margin);
            }
        }
    }

    private void onMoreItemClick(int actionId) {
        switch (actionId) {
            case ACTION_MORE_MUTE_ALL:
                muteAllClicked();
                break;
            case ACTION_COPY_MEET_LINK:
                copyMeetLink();
                break;
            case ACTION_SEND_MEET_LINK:
                sendMeetLinkSms();
                break;
            case ACTION_START_RECORD:
                onStartRecordClick();
                break;
            case ACTION_STOP_RECORD:
                onStopRecordClick();
                break;
            case ACTION_RESUME_RECORD:
                onResumeRecordClick();
                break;
            case ACTION_LOCK_MEET:
                lockMeet();
                break;
            case ACTION_UNLOCK_MEET:
                unlockMeet();
                break;
            case ACTION_PARTICIPANTS:
                showParticipants();
                break;
            // The controller is looked up again by meet id here. A host invite listener takes
            // over; otherwise the built-in invite screen opens with the live meet invite type.
            case ACTION_INVITE:
                String meetId = LiveMeetManager.getInst().getMeetId();
                MeetSessionControllerImpl inviteController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
                if (null != inviteController && inviteController.getInviteMemberActionListener() != null) {
                    inviteController.getInviteMemberActionListener().onAction(null, null);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("invite_type", InviteFragment.TYPE_LIVE_MEET);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
                }
                break;
            case ACTION_MORE_LEAVE_AUDIO:
                onAudioOptionItemClick(ACTION_LEAVE_VOICE);
                break;
            default:
                break;
        }
    }

    private void lockMeet() {
        if (null != presenter) {
            presenter.lockMeet();
        }
    }

    private void unlockMeet() {
        if (null != presenter) {
            presenter.unLockMeet();
        }
    }

    private void muteAll() {
        if (null != presenter) {
            presenter.muteAll();
        }
    }

    /**
     * Does nothing, with no toast, until setMeetLink has supplied a non-empty link.
     */
    private void copyMeetLink() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), mMeetLink);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * Hands the link to the SMS client; nothing happens while the link is empty.
     */
    private void sendMeetLinkSms() {
        if (!TextUtils.isEmpty(mMeetLink)) {
            LocalSMSClient.send(getContext(), mMeetLink);
        }
    }

    private void showParticipants() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnParticipants");
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetRoomParticipantFragment.class.getName(), null);
    }

    private void onMeetIdClick(View anchor) {
    }

    private void onStartRecordClick() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnStartRec");
        startRecording();
    }

    /**
     * Start and resume both call presenter.startRecording; only the logged action differs.
     */
    private void onResumeRecordClick() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnResumeRec");
        startRecording();
    }

    private void onStopRecordClick() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnStopRec");
        stopRecording();
    }

    private void startRecording() {
        if (null != presenter) {
            presenter.startRecording();
        }
    }

    private void stopRecording() {
        if (null != presenter) {
            presenter.stopRecording();
        }
    }

    /**
     * Recomputes the panel from meeting state; the saved bundle is not read. File sharing always
     * gives the sharing panel. A screen share gives viewers the sharing panel, and gives the
     * presenter video or meet control by whether video is joined. With no sharing, joined video
     * picks the video panel, otherwise meet control.
     */
    private void restorePanel(Bundle savedInstanceState) {
        int id = 0;
        if (!LiveMeetManager.getInst().isFileSharingStarted()) {
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                if (!LiveMeetManager.getInst().isPresenter()) {
                    id = PANEL_SHARE;
                } else if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                    id = PANEL_MEET_CONTROL;
                } else {
                    id = PANEL_VIDEO_CANVAS;
                }
            } else {
                if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                    id = PANEL_MEET_CONTROL;
                } else {
                    id = PANEL_VIDEO_CANVAS;
                }
            }
        } else {
            id = PANEL_SHARE;
        }
        // switchToPanel may land on another panel, for example meet control when PANEL_SHARE is
        // asked for with no sharing in progress, so the checks below read the flipper rather than
        // id.
        switchToPanel(id);
        if (flipper.getDisplayedChild() == PANEL_VIDEO_CANVAS) {
            videoFragment.setShowVideo(true);
        }
        if (flipper.getDisplayedChild() == PANEL_SHARE && LiveMeetManager.getInst().isVideoSessionJoined()) {
            // On the sharing panel with video joined, the sharing fragment is marked as having
            // video pending.
            sharingFragment.setVideoPending(true);
        }
    }

    /**
     * Update video button icon
     */
    private void updateVideoButton() {
        // The enabled icon needs both a joined video session and started own video. This early
        // return leaves the enabled state as it was, while the muted path enables the button only
        // when video is supported.
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().isMyVideoStarted()) {
            videoButton.setImageResource(R.drawable.meet_video_enabled);
            return;
        }

        videoButton.setImageResource(R.drawable.meet_video_muted);
        videoButton.setEnabled(presenter != null && presenter.isVideoSupported());
    }

    /**
     * Does nothing when the video feature is off, leaving the current panel. Otherwise it shows
     * the video panel, hides the bars, attaches video to the session and sets the normal window
     * mode.
     */
    private void switchToVideoPanel() {
        Log.d(TAG, "switchToVideoPanel()");

        if (!MXUIFeatureConfig.hasVideo()) {
            return;
        }

        if (null != flipper && flipper.getDisplayedChild() != PANEL_VIDEO_CANVAS) {
            flipper.setDisplayedChild(PANEL_VIDEO_CANVAS);
        }
        setControlsVisible(false);
        if (null != videoFragment) {
            videoFragment.attachVideoToSession();
        }

        if (null != LiveMeetManager.getInst().getVideoScreenView()) {
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    /**
     * Only the presenter sees the sharing button selected here. The sharing fragment's action
     * panel and video window are refreshed every time, even when the panel was already shown.
     */
    private void switchToSharingPanel() {
        if (LiveMeetManager.getInst().isPresenter()) {
            setSharingButtonSelected(true);
        }
        if (null != flipper && flipper.getDisplayedChild() != PANEL_SHARE) {
            flipper.setDisplayedChild(PANEL_SHARE);
        }
        sharingFragment.updateActionPanel();
        sharingFragment.updateVideoWindow();
    }

    private void onVoiceOptionClick(int actionId) {
        switch (actionId) {
            case ACTION_VOIP_CALL:
                startVoIP();
                break;
            case ACTION_DIAL_IN:
                showDialInDialog();
                break;
        }
    }

    /**
     * Offers VoIP when that feature is on, and dial-in when both the feature and the meeting have
     * telephony. With neither, the adapter has no items, which showVoiceOptionDialog checks before
     * showing anything.
     */
    private ArrayAdapter createVoiceAdapter(View anchor, AlertDialog.Builder builder) {
        SparseIntArray actionArray = new SparseIntArray();
        if (MXUIFeatureConfig.hasVOIP()) {
            actionArray.put(ACTION_VOIP_CALL, R.string.Call_using_Internet_Audio);
        }
        boolean hasTelephone = MXUIFeatureConfig.hasTelephony() && (LiveMeetManager.getInst().hasTelephony());
        if (hasTelephone) {
            actionArray.put(ACTION_DIAL_IN, R.string.Dial_in);
        }
        return AndroidUtils.createArrayAdapter(getActivity(), actionArray, 0);
    }

    /**
     * The name comes from getFullName with first name, last name, email and name; a null presenter
     * shows no toast.
     */
    private void showPresenterToast(SessionRoster newPresenter) {
        if (null != newPresenter) {
            String strName = CoreStringUtil.getFullName(newPresenter.getFirstName(), newPresenter.getLastName(), newPresenter.getEmail(), newPresenter.getName());
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.is_presenter_now, strName));
        }
    }

    /**
     * Reads the header's actual visibility instead of controlsShown to decide which way to toggle.
     */
    private void toggleControls() {
        setControlsVisible(!isControlsVisible());
    }

    private boolean isControlsVisible() {
        return null != actionBarHeader && View.VISIBLE == actionBarHeader.getVisibility();
    }

    /**
     * Switches the panel first, then removes the page fragment from the pager holder and unselects
     * the sharing button. For a non-presenter whose button was selected, that also shows a toast.
     */
    private void stopSharingUi() {
        handleSessionState(SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
            FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        }
        setSharingButtonSelected(false);
    }

    /**
     * The panel switch comes first. The screen-share fragment then replaces any page fragment, but
     * only when a screen-share provider exists; otherwise no fragment is added.
     */
    private void showScreenSharing() {
        handleSessionState(SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), LiveMeetManager.getInst().getScreenShareProvider().createScreenShareFragment(), R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    /**
     * The presenter gets the stop menu for the current kind of sharing, a host who is not
     * presenting is asked to force stop, and anyone else sees a warning.
     */
    private void onSharingButtonClick(View view) {
        if (LiveMeetManager.getInst().isPresenter()) {
            showPresenterSharingMenu();
        } else {
            if (LiveMeetManager.getInst().isHost()) {
                showForceStopDialog();
            } else {
                showOthersSharingWarning();
            }
        }
    }

    private void showOthersSharingWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        // This class is passed as the button listener; onClickPositive tells the dialogs apart by
        // their tag.
        showDialog(builder.create(), "start_sharing_warning_dlg");
    }

    private void showPresenterSharingMenu() {
        if (isFileSharing()) {
            showSharingMenu();
        } else if (isScreenSharing()) {
            showStopSharingMenu();
        }
    }

    /**
     * Both items depend on the same document-sharing flag, so the menu holds both Add File and
     * Stop Sharing or is empty, in which case nothing is shown.
     */
    private void showSharingMenu() {
        ArrayList<ActionItem> itemList = new ArrayList<>();
        if (MXUIFeatureConfig.hasShareDocument()) {
            itemList.add(new ActionItem(ACTION_ADD_FILE, R.string.Add_File));
        }
        if (MXUIFeatureConfig.hasShareDocument()) {
            itemList.add(new ActionItem(ACTION_STOP_SHARING, R.string.Stop_Sharing));
        }
        if (itemList.size() > 0) {
            // Phones with the action sheet flag get an action sheet tagged action_sheet; tablets,
            // or phones without the flag, get a PopupMenu anchored on the sharing button.
            if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                    @Override
                    public void onDismissed(ActionSheetFragment fragment, boolean cancelled) {

                    }

                    @Override
                    public void onButtonClicked(ActionSheetFragment fragment, int index) {
                        onSharingItemSelected(sharingButton, index);
                    }
                });
                builder.addOtherButtons(itemList);
                builder.setTag("action_sheet");
                builder.build();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), sharingButton);
                for (int i = 0; i < itemList.size(); i++) {
                    ActionItem item = itemList.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        onSharingItemSelected(sharingButton, item.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            }
        }
    }

    /**
     * Always a single Stop Sharing item, shown as an action sheet or a popup menu by the same
     * device and flag test; the pick goes to onStopSharingItem.
     */
    private void showStopSharingMenu() {
        ArrayList<ActionItem> itemList = new ArrayList<>();
        itemList.add(new ActionItem(ACTION_STOP_SCREEN_SHARING, R.string.Stop_Sharing));
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                @Override
                public void onDismissed(ActionSheetFragment fragment, boolean cancelled) {

                }

                @Override
                public void onButtonClicked(ActionSheetFragment fragment, int index) {
                    onStopSharingItem(sharingButton, index);
                }
            });
            builder.addOtherButtons(itemList);
            builder.setTag("action_sheet");
            builder.build();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < itemList.size(); i++) {
                ActionItem item = itemList.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    onStopSharingItem(sharingButton, item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Continue and Cancel both call back into this class, but only the positive button of the
     * dialog tagged force_stop_sharing_dlg acts, in onClickPositive.
     */
    private void showForceStopDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "force_stop_sharing_dlg");
    }

    /**
     * Camera to open once the CAMERA permission is granted; onRequestPermissionsResult passes it
     * back to startCameraWithPermission.
     */
    private int pendingCameraId = 0;

    /**
     * When the permission is missing, it remembers the camera and requests the permission; once
     * granted, it opens the camera through the presenter.
     */
    private void startCameraWithPermission(int cameraId) {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)) {
            pendingCameraId = cameraId;
            Log.i(TAG, "Request CAMERA permission.");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            return;
        }
        turnOnCamera(cameraId);
    }

    private void turnOnCamera(int cameraId) {
        if (null != presenter) {
            presenter.turnOnCamera(cameraId);
        }
    }

    private void joinAudio(boolean muteAudio) {
        if (null != presenter) {
            presenter.joinAudioConf(muteAudio);
        }
    }

    private void forceEndScreenShare(ApiCallback callback) {
        if (null != presenter) {
            presenter.forceEndScreenSharing(callback);
        }
    }

    private void forceEndFilePresent(ApiCallback callback) {
        if (null != presenter) {
            presenter.forceEndFilePresenting(callback);
        }
    }

    /**
     * Only the screen-share stop id acts, and it stops with force set to true, whereas the file
     * menu's stop passes false.
     */
    private void onStopSharingItem(View anchor, int actionId) {
        if (actionId == ACTION_STOP_SCREEN_SHARING) {
            stopSharing(true);
        }
    }

    /**
     * Add File goes to the host listener when one is set. Otherwise a 2FA listener, when present,
     * decides whether the file selector opens; with neither, the selector opens at once.
     */
    private void onSharingItemSelected(View anchor, int actionId) {
        if (actionId == ACTION_STOP_SHARING) {
            stopSharing(false);
        } else if (actionId == ACTION_ADD_FILE) {
            if (null != sessionController && sessionController.getAddSharingFilesActionListener() != null) {
                sessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
            } else {
                if (null != sessionController && sessionController.get2FAActionListener() != null) {
                    sessionController.get2FAActionListener().onAction(sharingButton, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            // Opens the selector only when the 2FA callback delivers true. A false
                            // result or an error only logs, so the selector stays closed.
                            if (result) {
                                openFileSelector();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                    openFileSelector();
                }
            }
        }
    }

    private void stopSharing(boolean forceStop) {
        Log.d(TAG, "stopSharing()");
        if (null != presenter) {
            presenter.stopSharing(forceStop);
        }
    }

    /**
     * Opening the chat marks its messages read before showing the holder; closing it hides the
     * soft keyboard tied to the holder.
     */
    private void toggleChat() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnChat");
        chatShown = !chatShown;
        if (chatShown) {
            markChatRead();
            liveChatHolder.setVisibility(View.VISIBLE);
        } else {
            liveChatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), liveChatHolder);
        }
    }

    private void markChatRead() {
        if (null != presenter) {
            presenter.markChatMessagesAsRead();
        }
    }

    /**
     * Tablets get MXAlertDialog confirm or menu dialogs, phones an AlertDialog. Hosts are asked to
     * end and others to leave. Hosts with files to save and saving enabled also get End and Save,
     * which opens the binder selector instead of leaving.
     */
    private void showEndMeetDialog(View anchor) {
        boolean hasFile = hasFileToSave();
        final boolean hasFileToSaveFlag = (hasFile && MXUIFeatureConfig.hasSaveMeetFile());

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            String message;
            int positiveTextId = R.string.End;
            // negativeTextId stays -1 unless a host has files to save; -1 selects the plain
            // confirm dialog.
            int negativeTextId = -1;

            message = getString(R.string.Do_you_want_to_end_your_Meet);
            if (!isHost()) {
                positiveTextId = R.string.Leave;
                message = getString(R.string.Do_you_want_to_leave_meet_room);
            } else if (hasFileToSaveFlag) {
                negativeTextId = R.string.End_and_Save;
            }
            if (negativeTextId == -1) {
                MXAlertDialog.showConfirmDialog(
                        ApplicationDelegate.getContext(),
                        null,
                        message,
                        positiveTextId,
                        new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                leaveMeet();
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            } else {
                // The menu reports the chosen title resource, so the first entry maps to leaving
                // and the second to saving.
                final ArrayList<Integer> a = new ArrayList<>();
                a.add(positiveTextId);
                a.add(negativeTextId);
                MXAlertDialog.showMenuDialog(
                        ApplicationDelegate.getContext(),
                        getString(R.string.Ending_Meet),
                        a,
                        new MXAlertDialog.OnMenuDialogListener() {
                            @Override
                            public void onItemClicked(int titleId) {
                                if (titleId == a.get(0)) {
                                    leaveMeet();
                                } else if (titleId == a.get(1)) {
                                    showSaveBinderSelector();
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            }
            return;
        }

        // The phone dialog needs an attached activity for its builder; when detached, nothing is
        // shown.
        if (getActivity() == null) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive checks files, host and config again at click time: it saves when all
                // hold and leaves otherwise. Neutral is only added as the host's plain End beside
                // End and Save, and always leaves.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (hasFileToSave() && isHost() && MXUIFeatureConfig.hasSaveMeetFile()) {
                        showSaveBinderSelector();
                    } else {
                        leaveMeet();
                    }
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    leaveMeet();
                }
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        if (isHost()) {
            builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
            if (hasFileToSaveFlag) {
                builder.setPositiveButton(R.string.End_and_Save, listener);
                builder.setNeutralButton(R.string.End, listener);
            } else {
                builder.setPositiveButton(R.string.End, listener);
            }
        } else {
            builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
            builder.setPositiveButton(R.string.Leave, listener);
        }
        // Cancel and the back key only dismiss; the empty cancel listener does nothing.
        builder.setNegativeButton(R.string.Cancel, listener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }

    private boolean hasFileToSave() {
        return null != presenter && presenter.hasFileToSave();
    }

    /**
     * Opens the binder picker in save mode, listing folders only and hiding the current binder;
     * the create-binder option follows the feature flag. It reads the activity without a null
     * check.
     */
    private void showSaveBinderSelector() {
        if (getActivity().isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("action_id", ACTION_REQUEST_SAVE_PAGES);
        args.putString("action_type", "action_save");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", false);
        final boolean showCreateBinder = Flaggr.getInstance().isEnabled(R.bool.enable_create_binder);
        args.putBoolean("show_create_binder", showCreateBinder);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Wraps only the file's item id and object id in a BinderFileVO for the picker; a null file
     * opens nothing.
     */
    private void showCopyFileSelector(BinderFile binderFile) {
        if (binderFile == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", true);
        args.putBoolean("show_current_binder", false);
        args.putString("action_type", "action_snap_page");
        args.putInt("action_id", ACTION_REQUEST_SNAP_FILE);
        args.putInt("action_module", 1);
        BinderFileVO entity = new BinderFileVO();
        entity.setItemId(binderFile.getId());
        entity.setObjectId(binderFile.getObjectId());
        args.putParcelable("entity", Parcels.wrap(entity));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Requests the recording's public URL once it is needed. On success it stores the URL and
     * notifies a MeetSession registered under the meet id, if that session has a recording-ready
     * listener. A failure leaves the URL null, so a later call tries again.
     */
    private void fetchRecordingUrl() {
        if (recordingUrl == null) {
            LiveMeetManager.getInst().fetchMeetRecordingPublicViewUrl(new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String url, String accessToken, String programmaticElementId) {
                    recordingUrl = url;
                    MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSession");
                    if (meetSession != null) {
                        if (meetSession.getOnRecordingUrlReady() != null) {
                            meetSession.getOnRecordingUrlReady().onEvent(url);
                        }
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Items follow the video state. With own video running: a switch to the other camera when more
     * than one exists, plus stop. Otherwise: front, plus back when at least two cameras exist.
     */
    private void showCameraMenu(View anchor) {
        ArrayList<ActionItem> itemList = new ArrayList<>();
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                if (MXCamerasUtil.getCameraCount() > 1) {
                    // The current camera is read from the video provider's capture source; a front
                    // capture offers Back Camera, and any other source offers Front Camera.
                    if (LiveMeetManager.getInst().getVideoProvider().getCameraCapture().getCaptureSource() == CameraCapture.VideoCaptureSource.Front) {
                        itemList.add(new ActionItem(ACTION_BACK_CAMERA, R.string.Back_Camera));
                    } else {
                        itemList.add(new ActionItem(ACTION_FRONT_CAMERA, R.string.Front_Camera));
                    }
                }
                itemList.add(new ActionItem(ACTION_STOP_CAMERA, R.string.stop_my_video));
            } else {
                itemList.add(new ActionItem(ACTION_FRONT_CAMERA, R.string.Front_Camera));
                if (MXCamerasUtil.getCameraCount() > 1) {
                    itemList.add(new ActionItem(ACTION_BACK_CAMERA, R.string.Back_Camera));
                }
            }
        } else {
            itemList.add(new ActionItem(ACTION_FRONT_CAMERA, R.string.Front_Camera));
            if (MXCamerasUtil.getCameraCount() > 1) {
                itemList.add(new ActionItem(ACTION_BACK_CAMERA, R.string.Back_Camera));
            }
        }
        if (!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                @Override
                public void onDismissed(ActionSheetFragment fragment, boolean cancelled) {

                }

                @Override
                public void onButtonClicked(ActionSheetFragment fragment, int index) {
                    onCameraMenuItem(index);
                }
            });
            builder.addOtherButtons(itemList);
            builder.setTag("action_sheet");
            builder.build();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
            for (int i = 0; i < itemList.size(); i++) {
                ActionItem item = itemList.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    onCameraMenuItem(item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Needs the video fragment. Front falls back to the back camera when getFrontCameraId returns
     * -1, while back is used exactly as returned.
     */
    private void onCameraMenuItem(int actionId) {
        if (videoFragment == null) {
            return;
        }
        switch (actionId) {
            case ACTION_FRONT_CAMERA:
                int cameraId = MXCamerasUtil.getFrontCameraId();
                if (cameraId == -1) {
                    cameraId = MXCamerasUtil.getBackCameraId();
                }
                startCameraWithPermission(cameraId);
                break;
            case ACTION_BACK_CAMERA:
                int cameraId2 = MXCamerasUtil.getBackCameraId();
                startCameraWithPermission(cameraId2);
                break;
            case ACTION_STOP_CAMERA:
                turnOffCamera();
                break;
            default:
        }
    }

    private void turnOffCamera() {
        if (null != presenter) {
            presenter.turnoffCamera();
        }
    }

    /**
     * Display the audio menu
     *
     * @param anchor
     */
    private void showAudioMenu(View anchor) {
        // Nothing happens until the presenter knows this user. In telephony there is no action
        // here. In VoIP a tap toggles mute, with unmute allowed for hosts or when attendees may
        // unmute. Outside audio, VoIP alone starts at once, otherwise the voice option dialog
        // opens.
        SessionRoster selfRoster = getMySessionRoster();
        if (selfRoster == null) {
            // self not ready yet
            return;
        }

        ArrayList<ActionItem> itemList = new ArrayList<ActionItem>();

        if (!selfRoster.isInTelephonyChannel()) {
            if (selfRoster.isInVoipChannel()) {
                // mute/unmute VoIP
                if (selfRoster.isVoipMuted()) {
                    if (selfRoster.isHost() || (MXUIFeatureConfig.hasUnmuteForAttendee() && !selfRoster.isHost())) {
                        onAudioOptionItemClick(ACTION_UNMUTE_VOIP);
                    }
                } else {
                    onAudioOptionItemClick(ACTION_MUTE_VOIP);
                }
            } else {
                // join voice
                boolean hasVoip = MXUIFeatureConfig.hasVOIP();
                boolean hasTelephone = MXUIFeatureConfig.hasTelephony() && (LiveMeetManager.getInst().hasTelephony());
                // Telephony counts only when both the feature flag and the meeting's own telephony
                // support are on.
                if (hasVoip && !hasTelephone) {
                    startVoIP();
                } else {
                    showVoiceOptionDialog(false);
                }
            }
        }

        if(itemList.size() > 0) {
            if(!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                    @Override
                    public void onDismissed(ActionSheetFragment fragment, boolean cancelled) {

                    }

                    @Override
                    public void onButtonClicked(ActionSheetFragment fragment, int index) {
                        onAudioOptionItemClick(index);
                    }
                });
                builder.addOtherButtons(itemList);
                builder.setTag("action_sheet");
                builder.build();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                for(int i = 0; i < itemList.size(); i++) {
                    ActionItem item = itemList.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleRes());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionItemClick(item.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            }
        }
    }

    private void onAudioOptionItemClick(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case ACTION_UNMUTE_VOIP:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick unmuteSelf");
                unmuteMyself();
                break;
            case ACTION_MUTE_VOIP:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick muteSelf");
                muteMyself();
                break;
            case ACTION_MUTE_ALL:
                muteAllClicked();
                break;
            case ACTION_LEAVE_VOICE:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
            default:
                break;
        }
    }

    private void leaveAudio() {
        if(null != presenter) {
            presenter.leaveAudioConf();
        }
    }

    private void unmuteMyself() {
        if (null != presenter) {
            presenter.unmuteMyself();
        }
    }

    private void muteMyself() {
        if (null != presenter) {
            presenter.muteMyself();
        }
    }

    private void leaveMeet() {
        if (null != presenter) {
            presenter.leaveMeet();
        }
    }

    /**
     * Returns without a menu when neither screen nor document sharing is enabled; otherwise it
     * lists only the kinds that are enabled.
     */
    private void showShareOptions(View anchor) {
        if (!MXUIFeatureConfig.hasShareScreen() && !MXUIFeatureConfig.hasShareDocument()) {
            return;
        }
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ArrayList<ActionItem> itemList = new ArrayList<>();
            if (MXUIFeatureConfig.hasShareDocument()) {
                itemList.add(new ActionItem(ACTION_SHARE_PAGES, R.string.Share_Pages));
            }
            if (MXUIFeatureConfig.hasShareScreen()) {
                itemList.add(new ActionItem(ACTION_SHARE_SCREEN, R.string.Share_Screen));
            }
            ActionSheetFragment.Builder builder = ActionSheetFragment.newBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetFragment.ActionSheetListener() {
                @Override
                public void onDismissed(ActionSheetFragment fragment, boolean cancelled) {

                }

                @Override
                public void onButtonClicked(ActionSheetFragment fragment, int index) {
                    onShareOptionSelected(index);
                }
            });
            builder.addOtherButtons(itemList);
            builder.setTag("action_sheet");
            builder.build();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
            if (MXUIFeatureConfig.hasShareDocument()) {
                popupMenu.getMenu().add(0, ACTION_SHARE_PAGES, 0, R.string.Share_Pages);
            }
            if (MXUIFeatureConfig.hasShareScreen()) {
                popupMenu.getMenu().add(0, ACTION_SHARE_SCREEN, 0, R.string.Share_Screen);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionSelected(item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Share Pages opens the file picker through the host listener, through 2FA, or directly. If
     * the presenter already has files, it also starts sharing those existing files. Share Screen
     * asks the presenter to start a screen share.
     */
    protected void onShareOptionSelected(int mShareMode) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", mShareMode);
        switch (mShareMode) {
            case ACTION_SHARE_PAGES:
                if (null != sessionController && sessionController.getAddSharingFilesActionListener() != null) {
                    sessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
                } else {
                    if (null != sessionController && sessionController.get2FAActionListener() != null) {
                        sessionController.get2FAActionListener().onAction(sharingButton, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                                if (result) {
                                    openFileSelector();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                        openFileSelector();
                    }
                }
                // This check runs right away and does not wait for the picker or for the 2FA
                // reply.
                if (hasFileToSave()) {
                    startShareExistFiles();
                }
                break;
            case ACTION_SHARE_SCREEN:
                startScreenShare();
                break;
            default:
                break;
        }
    }

    private void startShareExistFiles() {
        if(null != presenter) {
            presenter.startShareExistFiles();
        }
    }

    /**
     * Hosts need the invite feature and other users need the attendee invite feature. For example,
     * a non-host with only hasInviteParticipant on gets false.
     */
    private boolean canInviteParticipants() {
        boolean isHost = LiveMeetManager.getInst().isHost();
        boolean hasInvite = MXUIFeatureConfig.hasInviteParticipant() && isHost;
        boolean hasInviteForAttendee = MXUIFeatureConfig.hasInviteForAttendee() && !isHost;
        return hasInvite || hasInviteForAttendee;
    }

    /**
     * Opens the dial-in screen with the application context, after checking only that this
     * fragment is still attached.
     */
    private void showDialInDialog() {
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }

        Bundle args = new Bundle();
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), DialInFragment.class.getName(), args);
    }

    /**
     * Child 1 of the call flipper is the keypad, as initCallView reads it with getChildAt(1);
     * child 0 is shown again by hideKeypad.
     */
    private void showKeypad() {
        setControlsVisible(false);
        if (null != callFlipper) {
            callFlipper.setDisplayedChild(1);
        }
    }

    private void hideKeypad() {
        setControlsVisible(true);
        if (null != callFlipper && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    /**
     * The speaker toggle works only in VoIP; in telephony or without audio it is disabled.
     */
    protected void updateSpeakerButton() {
        SessionRoster selfRoster = LiveMeetManager.getInst().getMyRoster();
        if (selfRoster != null && selfRoster.isInVoipChannel()) {
            speakerButton.setEnabled(true);
        } else {
            speakerButton.setEnabled(false);
        }
    }

    protected SessionRoster getMySessionRoster() {
        return null != presenter ? presenter.getMyself() : null;
    }

    protected boolean isMeetLocked() {
        return null != presenter && presenter.isMeetLocked();
    }

    protected void muteAllClicked() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnMuteAll");
        muteAll();
    }

    @Override
    public void onChatWindowClosed(View view) {
        chatShown = false;
        if (liveChatHolder != null) {
            liveChatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), liveChatHolder);
        }
    }

    /**
     * PANEL_SHARE falls back to meet control when nothing is shared, and an unknown id switches
     * nothing. The video button is refreshed in every case.
     */
    @Override
    public void switchToPanel(int panelId) {
        if (panelId == PANEL_MEET_CONTROL) {
            switchToMeetControl();
        } else if (panelId == PANEL_SHARE) {
            if (LiveMeetManager.getInst().isSharingInProgress()) {
                switchToSharingPanel();
            } else {
                switchToMeetControl();
            }
        } else if (panelId == PANEL_VIDEO_CANVAS) {
            switchToVideoPanel();
        }
        updateVideoButton();
    }

    protected boolean isHost() {
        return null != presenter && presenter.isHost();
    }

    /**
     * A presenter who shares the screen is shown flipper child 0 instead of the meet-control
     * panel; the bars are shown either way.
     */
    protected void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        if (LiveMeetManager.getInst().isScreenSharingStarted() && LiveMeetManager.getInst().isPresenter()) {
            if (null != flipper && flipper.getDisplayedChild() != 0) {
                flipper.setDisplayedChild(0);
            }
        } else {
            if (null != flipper && flipper.getDisplayedChild() != PANEL_MEET_CONTROL) {
                flipper.setDisplayedChild(PANEL_MEET_CONTROL);
            }
        }
        setControlsVisible(true);
    }

    @Override
    public void setLeaveButton(boolean isHost) {
    }

    @Override
    public void onMeetLeft() {
        quitMeet();
    }

    @Override
    public void onMeetLeftFailed(int errorCode, String errorMsg) {

    }

    /**
     * Runs once. It hands the recording URL to the customizer callback if both exist, resets the
     * meeting start time to 0 and dismisses both dialogs it owns. meetEnded is set before finish,
     * so the onPause that finishing causes skips the floating switch.
     */
    protected void quitMeet() {
        if(meetEnded) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }
        if(!meetEnded && MXUICustomizer.getOnRequestMeetRecordingUrlCallback() != null && recordingUrl != null) {
            MXUICustomizer.getOnRequestMeetRecordingUrlCallback().onRequestUrlSuccess(recordingUrl);
        }
        meetEnded = true;
        LiveMeetManager.getInst().setMeetStartedTimestamp(0L);
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if(audioOptionDialog != null && audioOptionDialog.isShowing()) {
            audioOptionDialog.dismiss();
        }
        // The meet is over: its screen closes, as the call screens do (finish(0, ...)).
        finish(0, 0);
        recordingActive = false;
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    /**
     * With a sharing feature on, the button is usable by everyone in a flexible meeting but only
     * by the new presenter otherwise. Losing the role unselects the button; gaining it selects it
     * again if sharing is running.
     */
    @Override
    public void onPresenterChanged(SessionRoster newPresenter) {
        if(sharingButton != null){
            boolean hasSharingFeature = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();
            boolean myself = newPresenter != null && newPresenter.isMyself();
            boolean enabled = hasSharingFeature && ((!LiveMeetManager.getInst().isFlexible() && myself) || LiveMeetManager.getInst().isFlexible());
            sharingButton.setEnabled(enabled);
            if(!myself) {
                setSharingButtonSelected(false);
            } else if(isFileSharing() || isScreenSharing() ) {
                setSharingButtonSelected(true);
            }
        }
        if(sharingFragment != null) {
            sharingFragment.updateActionPanel();
        }
        showPresenterToast(newPresenter);
    }

    /**
     * Skips when the fragment is detached or neither telephony nor VoIP is available. An empty
     * adapter shows nothing.
     */
    @Override
    public void showVoiceOptionDialog(boolean checkPanel) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }

        if (!MXUIFeatureConfig.hasTelephony() && !MXUIFeatureConfig.hasVOIP()) {
            return;
        }

        // The onActivityCreated calls pass true, so arguments carrying panel_id suppress the
        // automatic prompt; a user tap passes false and always proceeds.
        if (checkPanel && hasPanelIdArgument()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        ArrayAdapter adapter = createVoiceAdapter(voiceButton, builder);

        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int actionId = (int) adapter.getItemId(which);
                    onVoiceOptionClick(actionId);
                }
            });
            audioOptionDialog = builder.create();
            audioOptionDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    /**
     * Uses the presenter's isHost rather than the argument, then reruns updateControls so the
     * host-only indicators follow the change.
     */
    @Override
    public void onHostChanged(boolean isHost) {
        setLeaveButton(isHost());
        updateControls();
    }

    @Override
    public void onReclaimHostSuccess() {
        setLeaveButton(true);
        updateControls();
    }

    @Override
    public void onReclaimHostFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onVideoSessionJoinSuccess() {
        handleSessionState(SessionStateChange.kSessionStateChangeVideoJoined);

        updateVideoButton();
    }

    @Override
    public void onVideoSessionJoinFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        handleSessionState(SessionStateChange.kSessionStateChangeVideoLeft);

        updateVideoButton();
    }

    /**
     * Video joined keeps the sharing panel and only refreshes its video window, otherwise it moves
     * to video. Video left does the same on sharing and moves the video panel to meet control.
     * Sharing joined goes to sharing. Sharing left picks video or meet control by whether video is
     * joined.
     */
    protected void handleSessionState(SessionStateChange state) {
        if (state == null) {
            return;
        }
        switch (state) {
            case kSessionStateChangeVideoJoined:
                if (flipper.getDisplayedChild() == PANEL_SHARE) {
                    sharingFragment.updateVideoWindow();
                } else {
                    switchToPanel(PANEL_VIDEO_CANVAS);
                }
                break;
            case kSessionStateChangeVideoLeft:
                if (flipper.getDisplayedChild() == PANEL_SHARE) {
                    sharingFragment.updateVideoWindow();
                } else if (flipper.getDisplayedChild() == PANEL_VIDEO_CANVAS) {
                    switchToPanel(PANEL_MEET_CONTROL);
                }
                break;
            case KSessionStateChangeSharingJoined:
                switchToPanel(PANEL_SHARE);
                break;
            case KSessionStateChangeSharingLeft:
                if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                    switchToPanel(PANEL_MEET_CONTROL);
                } else {
                    switchToPanel(PANEL_VIDEO_CANVAS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The icon follows the roster's channel: VoIP by mute status, telephony by its muted flag, and
     * no audio by VoIP support, where unsupported also disables the button. A VoIP status other
     * than Mute or Unmute leaves the icon unchanged.
     */
    @Override
    public void setAudioButtonStatus(SessionRoster roster) {
        Log.d(TAG, "setAudioButtonStatus roster=" + roster);
        if (null == voiceButton || null == roster) {
            return;
        }

        updateSpeakerButton();

        if (roster.isInVoipChannel()) {
            Participant.VoipStatus voipStatus = roster.getVoipStatus();
            if (voipStatus == Participant.VoipStatus.Mute) {
                voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                voiceButton.setContentDescription("muted");
            } else if (voipStatus == Participant.VoipStatus.Unmute) {
                voiceButton.setImageResource(R.drawable.liveshare_audio_on);
                voiceButton.setContentDescription("unmuted");
            }
        } else if (roster.isInTelephonyChannel()) {
            if (roster.isTelephonyMuted()) {
                voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                voiceButton.setContentDescription("muted");
            } else {
                voiceButton.setImageResource(R.drawable.liveshare_phone_on);
                voiceButton.setContentDescription("unmuted");
            }
        } else {
            if (null != presenter && !presenter.isVoIPSupported()) {
                voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                voiceButton.setEnabled(false);
            } else {
                voiceButton.setImageResource(R.drawable.audio_state_none);
                voiceButton.setContentDescription("audio_off");
            }
        }
    }

    @Override
    public void setSpeakerButtonChecked(boolean checked) {
        Log.i(TAG, "setSpeakerButtonChecked = {}", checked);
        if (null != speakerButton) {
            speakerButton.setImageResource(checked ? R.drawable.speak_on : R.drawable.speak_off);
        }
    }

    @Override
    public void onCameraOpened() {
        updateVideoButton();
    }

    @Override
    public void onCameraClosed() {
        updateVideoButton();
    }

    @Override
    public void onScreenShareStarted() {
        showScreenSharing();
    }

    @Override
    public void onScreenShareEnded() {
        stopSharingUi();
    }

    /**
     * Mirrors showScreenSharing with the file-presenting provider: switch the panel, replace any
     * page fragment with a presenting fragment, then refresh the action panel.
     */
    @Override
    public void onFileShareStarted() {
        handleSessionState(SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), LiveMeetManager.getInst().getFilePresentingProvider().createFilePresentingFragment(), R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    /**
     * A file share ends through the same UI path as a screen share.
     */
    @Override
    public void onFileShareEnded() {
        Log.d(TAG, "onFileShareEnded");
        onScreenShareEnded();
    }

    /**
     * Inflates the context view on first use and wires its buttons. A tooltip already showing is
     * left in place until onHideAnnotSelectContextMenu clears it. Signature, text and audio bubble
     * shapes get bring-to-front and edit; other shapes get bring-to-front only for a single
     * selection, and never edit.
     */
    @Override
    public void onShowAnnotContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {
        if (annotationContextView == null) {
            annotationContextView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            annotationContextView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.deleteSelectedAnnotation();
                    }
                }
            });
            annotationContextView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.doneSelectedAnnotation();
                    }
                }
            });
            bringToFrontSplit = annotationContextView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = annotationContextView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = annotationContextView.findViewById(R.id.btnBringToFront);
            editButton = annotationContextView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.bringSelectedToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelectedAnnotation();
                    }
                }
            });
        }
        if(annotationTooltip != null && annotationTooltip.isShowing()) {
            return;
        }

        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF, shapeDrawStyle, isMultipleSelect);
        if (shapeDrawStyle == ShapeDrawStyle.Signature || shapeDrawStyle == ShapeDrawStyle.Text || shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
        }
        // The position is fixed when the tooltip is built; because hiding nulls the tooltip, each
        // show after a hide uses the new rectangle.
        if (annotationTooltip == null) {
            annotationTooltip = new TooltipPopupWindow(annotationContextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWindowPosition(4)
                    .setRectF(adjustRectF(rectF))
                    .setBackgroundColor(Color.BLACK);
        }
        annotationTooltip.show(getActivity().getWindow().getDecorView());
    }

    /**
     * Copies the rectangle and shifts it down by the annotation view's on-screen y, so the popups
     * use screen coordinates; x stays as it is. A top of 50 with the view at y 200 becomes 250.
     * Without the sharing fragment the offset is 0.
     */
    protected RectF adjustRectF(RectF rectF) {
        RectF result = new RectF(rectF);

        int[] locations = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getAnnotationLocationOnScreen(locations);
        }
        result.top += locations[1];
        result.bottom += locations[1];
        return result;
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
        if(annotationTooltip != null && annotationTooltip.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            annotationTooltip.dismiss();
            annotationTooltip = null;
        }
    }

    /**
     * The data must be BubbleTagData; the editor's result comes back under REQ_EDIT_BUBBLE.
     */
    @Override
    public void onCreateBubble(Object data) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", (BubbleTagData) data);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQ_EDIT_BUBBLE, Navigator.getActivity(Navigator.STACK_ACTIVITY), BubbleTagFragment.class.getName(), args, BubbleTagFragment.class.getName());
    }

    @Override
    public void onEditBubble(Object data) {
        Bundle args = new Bundle();
        BubbleTagData tagData = (BubbleTagData) data;
        args.putParcelable("BubbleTagData", tagData);
        Class<?> editorClass;
        // mIsBubble picks the bubble editor, otherwise the tag editor; both report back under the
        // same request code.
        if (tagData.mIsBubble) {
            editorClass = BubbleEditFragment.class;
        } else {
            editorClass = BubbleTagEditFragment.class;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQ_EDIT_BUBBLE, Navigator.getActivity(Navigator.STACK_ACTIVITY), editorClass.getName(), args, editorClass.getName());
    }

    @Override
    public void onVideoSingleTapped() {
        toggleControls();
    }

    /**
     * Force stop ends whichever kind of sharing is running and opens the share options once that
     * succeeds; a failure does nothing. With nothing running, the options open at once. A
     * start-sharing confirm tag starts a screen share.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            if (isScreenSharing()) {
                forceEndScreenShare(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        showShareOptions(sharingButton);
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {

                    }
                });
            } else if (isFileSharing()) {
                forceEndFilePresent(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        showShareOptions(sharingButton);
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {

                    }
                });
            } else {
                showShareOptions(sharingButton);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            startScreenShare();
        }
    }

    protected void startScreenShare() {
        if (null != presenter) {
            presenter.startScreenSharing();
        }
    }

    /**
     * The selector lives in the retained child manager; nothing opens once shareFileHelper has
     * been released.
     */
    protected void openFileSelector() {
        if (null != shareFileHelper) {
            shareFileHelper.showFileSelector(getRetainedChildFragmentManager());
        }
    }

    /**
     * True when the arguments contain panel_id at all, whatever its value.
     */
    protected boolean hasPanelIdArgument() {
        Bundle args = getArguments();
        return args != null && args.containsKey("panel_id");
    }

    /**
     * Builds the popup once around a square image of the indicator size. Showing centres it on the
     * bubble: with a size of 40 the offset is 20, so a centre at (300, 500) puts the top-left at
     * (280, 480). The drawable is cast to AnimationDrawable, so the resource must be an animation.
     */
    @Override
    public void onShowBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        int audioIndicatorSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (audioIndicatorPopup == null) {
            audioIndicatorImage = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(audioIndicatorSize, audioIndicatorSize);
            audioIndicatorImage.setLayoutParams(layoutParams);
            audioIndicatorImage.getLayoutParams().height = audioIndicatorSize;
            audioIndicatorImage.getLayoutParams().width = audioIndicatorSize;
            audioIndicatorImage.setImageResource(R.drawable.audio_play_indicator);
            audioIndicatorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioIndicatorPopup = new PopupWindow(audioIndicatorImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        AnimationDrawable playAnim = (AnimationDrawable) audioIndicatorImage.getDrawable();
        if (isShow) {
            int offset = audioIndicatorSize / 2;
            RectF adjustRect = adjustRectF(rectF);
            audioIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) adjustRect.centerX() - offset, (int) adjustRect.centerY() - offset);
            playAnim.start();
        } else {
            playAnim.stop();
            audioIndicatorPopup.dismiss();
        }
    }

    @Override
    public void onSharingPageSwitched() {
        if(sharingFragment != null) {
            sharingFragment.updateActionPanel();
        }
    }

    /**
     * When the activity is finishing, the UI is marked inactive and, unless the meeting ended, the
     * meeting continues in the floating view at the current panel. Keep-screen-on is cleared on
     * every pause and set again in onResume.
     */
    @Override
    public void onPause() {
        if (getActivity().isFinishing()) {
            LiveMeetManager.getInst().setMeetUIActive(false);
            if(!meetEnded) {
                FloatingMeetManager.getInstance().switchToFloating(flipper.getDisplayedChild(), getActivity());
            }
        }
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Checks video, marks the UI active, dismisses the floating view and keeps the screen on while
     * the meeting is visible; the speaker icon is synced again from the audio manager.
     */
    @Override
    public void onResume() {
        if (null != presenter) {
            presenter.checkVideoStatus();
        }

        LiveMeetManager.getInst().setMeetUIActive(true);
        FloatingMeetManager.getInstance().dismiss();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (null != LiveMeetManager.getInst().getMXAudioManager()) {
            setSpeakerButtonChecked(LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn());
        }

        super.onResume();
    }

    /**
     * Joins audio only when RECORD_AUDIO is granted; otherwise it requests the permission and
     * returns, and the grant does not call this again. Audio joins muted when the feature config
     * asks for that.
     */
    protected void startVoIP() {
        if (getActivity() == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQ_AUDIO_PERMISSION);
            return;
        }
        joinAudio(MXUIFeatureConfig.joinMeetWithMuted());
    }

    /**
     * Each case handles its own code and unmatched codes go to the superclass; every result then
     * also goes to shareFileHelper for its own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_PICK_IMAGE:
                // Cleared whatever the result, so a cancelled pick allows the next one.
                pickingImage = false;
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    String path = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                    if (path != null) {
                        sharingFragment.addImageAnnotation(path);
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
                break;
            case REQ_EDIT_SIGNATURE:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // When no signature existed before, the newly saved path is added as an image
                    // annotation; in every OK case the signature annotation is then saved.
                    if (pendingSignature) {
                        String sigPath = GlobalSettings.read(KEY_SIGNATURE_PATH, null);
                        if (sigPath != null) {
                            sharingFragment.addImageAnnotation(sigPath);
                            pendingSignature = false;
                        }
                    }
                    sharingFragment.saveSignatureAnnotation();
                }
                break;

            case REQ_EDIT_BUBBLE:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // The editor returns the edited BubbleTagData in the result intent under the
                    // same key it was sent with.
                    sharingFragment.saveAudioBubbleAnnotation((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                }
                break;

            case REQ_SYSTEM_ALERT_PERM:
                // Settings.canDrawOverlays exists from Android M on, hence the version check.
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        if (shareFileHelper != null) {
            shareFileHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tells the presenter the view is gone and detaches the listeners from the sharing fragment,
     * which sits in the retained manager and may outlive this view.
     */
    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.onViewDestroy();
        }

        if(sharingFragment != null) {
            sharingFragment.setEventListener(null);
            sharingFragment.setMotionEventListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // If the activity is closing while this user presents a screen share, the presenter
        // resumes the share before cleanup. Ringback then stops, and the presenter and helper are
        // released and nulled.
        if (getActivity().isFinishing() && presenter != null && presenter.isPresenter() && presenter.isScreenShareStarted()) {
            presenter.resumeScreenShare(true);
        }
        stopRingback();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (shareFileHelper != null) {
            shareFileHelper.release();
            shareFileHelper = null;
        }
        super.onDestroy();
    }

    /**
     * True from launching the picker until its result arrives, which blocks a second launch.
     */
    private boolean pickingImage;

    /**
     * Skips when the picture tool is already selected in the sharing action panel or a pick is
     * running. Without read permission it requests it, and a grant calls this method again.
     */
    @Override
    public void onPickImage() {
        if (sharingFragment != null && ((PageDetailPanel) sharingFragment.getActionPanel()).isPictureToolSelected()) {
            return;
        }
        if (pickingImage) {
            return;
        }
        if (AndroidUtils.checkSelfPermission(getActivity(), AndroidUtils.getReadStoragePermissions())) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> related permission");
            requestPermissions(AndroidUtils.getReadStoragePermissions(), REQ_READ_PERMISSION);
            return;
        }
        pickingImage = true;
        // Start the Intent
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_PICK_IMAGE);
    }

    /**
     * pendingSignature records that no signature existed, so the result handler adds the new one
     * as an annotation.
     */
    @Override
    public void onEditSignature() {
        String sigPath = GlobalSettings.read(KEY_SIGNATURE_PATH, null);
        if (sigPath == null) {
            pendingSignature = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQ_EDIT_SIGNATURE, Navigator.getActivity(Navigator.STACK_ACTIVITY), SignatureEditFragment.class.getName(), null);
    }

    @Override
    public void onUndoRedoChanged(boolean undoEnable, boolean redoEnable) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(undoEnable);
            sharingFragment.setRedoEnabled(redoEnable);
        }
    }

    /**
     * Throws when unread messages arrive while the chat is open. Otherwise it shows the count,
     * shows more than 99 (e.g. 150) as "...", and hides the badge for 0.
     */
    @Override
    public void setChatBadge(int unreadCount) throws LiveMeetView.ChatBadgeException {
        if (chatShown && unreadCount > 0) {
            throw new LiveMeetView.ChatBadgeException("The chat window is already shown!");
        }
        if (chatBadgeText != null) {
            chatBadgeText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            if (unreadCount > 99) {
                chatBadgeText.setText("...");
            } else {
                chatBadgeText.setText(String.valueOf(unreadCount));
            }
        }
    }

    @Override
    public void setMeetId(String id) {
        if (null != meetIdText) {
            meetIdText.setText(BinderUtil.formatSessionNumber(id));
        }
    }

    @Override
    public void setMeetLink(String link) {
        mMeetLink = link;
    }

    /**
     * Started shows the indicator, sets recordingActive and fetches the URL; Paused and None hide
     * it; any other status leaves it as it is.
     */
    @Override
    public void setRecordingState(MxSession.RecordingStatus status) {
        Log.d(TAG, "setRecordingStatus(), status={}", status);
        if (null == recIndicator) {
            return;
        }
        if (status == MxSession.RecordingStatus.Started) {
            recIndicator.setVisibility(View.VISIBLE);
            recordingActive = true;
            fetchRecordingUrl();
        } else if (status == MxSession.RecordingStatus.Paused || status == MxSession.RecordingStatus.None) {
            recIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSharingButton(boolean enabled) {
        if (null != sharingButton) {
            sharingButton.setEnabled(enabled);
        }
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        boolean isSelected = sharingButton.isSelected();
        if (null != sharingButton) {
            sharingButton.setImageResource(selected ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
        }
        if (isSelected && !selected && !LiveMeetManager.getInst().isPresenter()) {
            UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void onInviteDone() {

    }

    @Override
    public void onInviteFailed(int errorCode, String errorMsg) {

    }

    /**
     * Same as the header's floating button, but no view is passed to the listener.
     */
    @Override
    public void switchToFloating() {
        if (null != sessionController && sessionController.getSwitchToFloatingViewActionListener() != null) {
            sessionController.getSwitchToFloatingViewActionListener().onAction(null, null);
            FloatingMeetManager.getInstance().switchToFloating(flipper.getDisplayedChild(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    /**
     * Only the first grant result is checked for each request, and only camera, image read and
     * snapshot requests retry their action. Every result also goes to shareFileHelper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The CAMERA permission is granted, start turning on camera.
                    startCameraWithPermission(pendingCameraId);
                }
                break;
            case REQ_READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPickImage();
                }
                break;
            case REQ_SNAP_SCREEN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSnapshot();
                }
                break;
        }
        if (shareFileHelper != null) {
            shareFileHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A single tap on the participant grid toggles the bars from controlsShown.
     */
    @Override
    public void onSingleTapConfirmed() {
        setControlsVisible(!controlsShown);
    }

    /**
     * Sets the activity result first, then finishes at once, or for a positive delay posts
     * MSG_FINISH so the handler finishes later if still attached. It does nothing once detached.
     */
    protected void finish(int result, long delay) {
        Log.i(TAG, "finish(resultCode = " + result + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }

        Log.i(TAG, "finish");
        finishRequested = true;
        getActivity().setResult(result);

        if (delay > 0) {
            messageHandler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        } else {
            finishActivity();
        }
    }

    @Override
    public void onChronometerTick(long base, long elapsedTime, long offset) {

    }

    /**
     * As the task root it finishes and clears the whole task; otherwise only this activity
     * finishes.
     */
    protected void finishActivity() {
        getActivity();
        if (getActivity().isTaskRoot()) {
            Navigator.finishAndClearTask(getActivity());
        } else {
            getActivity().finish();
        }
    }

    /**
     * The player is created lazily and loops. stopRingback releases it and nulls it, so the next
     * play creates a fresh one. MediaPlayer.create gives null when the tone cannot be prepared;
     * the call then rings back silently.
     */
    protected void playRingback() {
        if(ringbackPlayer == null){
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            if (ringbackPlayer != null) {
                ringbackPlayer.setLooping(true);
            }
        }

        if (ringbackPlayer != null) {
            ringbackPlayer.start();
        }

        if(null != rippleView) {
            rippleView.startAnimation();
        }
    }

    protected void stopRingback() {
        if(ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }

        if(null != rippleView) {
            rippleView.stopAnimation();
        }
    }

    private final static int MSG_FINISH = 2;
    private final static int UI_CALL_STATE_CHANGED = 1002;
    private final static int UI_CALL_CONNECTED = 1004;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. It carries call states and delayed finishes there and drops messages once
     * detached.
     */
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = getActivity();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
                case UI_CALL_STATE_CHANGED:
                    handleCallState((CallState) msg.obj);
                    break;

                case MSG_FINISH:
                    finishActivity();
                    break;

                case UI_CALL_CONNECTED:
                    onCallConnected();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * On the first CONNECTED, the start time is stored both here and in LiveMeetManager. A
     * nonzero callStartTime stops later CONNECTED states from resetting it.
     */
    protected void handleCallState(CallState state) {
        if(state == null) {
            return;
        }

        switch (state) {
            case CONNECTING:
                if (callStatusText != null) {
                    callStatusText.setText(R.string.Joining);
                }
                break;

            case CONNECTED:
                if (callStartTime == 0) {
                    long now = System.currentTimeMillis();
                    LiveMeetManager.getInst().setMeetStartedTimestamp(now);
                    callStartTime = now;
                }
                onCallConnected();
                break;

            default:
                break;
        }
    }

    /**
     * May be called from any thread; posting through the handler makes handleCallState run on the
     * handler's thread.
     */
    @Override
    public void onCallStateChanged(CallState state) {
        messageHandler.obtainMessage(UI_CALL_STATE_CHANGED, state).sendToTarget();
    }

    /**
     * An empty or null name shows the Unknown string; before initCallView nothing is shown.
     */
    @Override
    public void showPeerName(String strCallerName) {
        if (calleeNameText != null) {
            if (!TextUtils.isEmpty(strCallerName)) {
                calleeNameText.setText(strCallerName);
            } else {
                calleeNameText.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void showPeerAvatar(String strCalleeSession, String strCalleeName) {
        if (calleeAvatar != null) {
            calleeAvatar.loadDefaultAvatar(strCalleeSession, strCalleeName);
        }
    }

    /**
     * Invite only in a call with invite rights; Participants by config; Mute All for presenters or
     * hosts in either audio channel; Leave Audio only in VoIP; lock or unlock for a host's
     * personal room; recording controls for hosts when flags allow. Returns null when empty, so no
     * dialog opens.
     */
    protected ArrayAdapter createMoreAdapter(View anchor, AlertDialog.Builder builder) {
        SparseIntArray actionArray = new SparseIntArray();
        boolean hasInvite = canInviteParticipants();
        if (LiveMeetManager.getInst().isInCall() && hasInvite) {
            actionArray.put(ACTION_INVITE, R.string.Invite);
        }
        if (MXUIFeatureConfig.hasParticipantsList()) {
            actionArray.put(ACTION_PARTICIPANTS, R.string.Participants);
        }
        SessionRoster me = getMySessionRoster();
        if (null != me) {
            if (me.isInTelephonyChannel()) {
                if (me.isPresenter() || me.isHost()) {
                    actionArray.put(ACTION_MORE_MUTE_ALL, R.string.Mute_All);
                }
            } else if (me.isInVoipChannel()) {
                if (me.isPresenter() || me.isHost()) {
                    actionArray.put(ACTION_MORE_MUTE_ALL, R.string.Mute_All);
                }

                actionArray.put(ACTION_MORE_LEAVE_AUDIO, R.string.Leave_Audio);
            }
        } else {
            Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }

        if (isHost()) {
            BinderObject meet = LiveMeetManager.getInst().getBinderObject();
            if (null != meet && meet.isPersonalRoom()) {
                if (isMeetLocked()) {
                    actionArray.put(ACTION_UNLOCK_MEET, R.string.UnLock_meet_access);
                } else {
                    actionArray.put(ACTION_LOCK_MEET, R.string.Lock_meet_access);
                }
            }

            if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording) && MXUIFeatureConfig.hasMeetRecording()) {
                if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_control)) {
                    // Recording controls appear with the fixed user agent or when auto-recording
                    // is off. No status, or any status other than paused, resumed or started,
                    // offers Start; paused offers Resume; resumed or started offers Stop.
                    if ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent()) || !MXUIFeatureConfig.isAutoRecordingEnabled()) {
                        MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
                        if (status != MxSessionProvider.MxRecordingStatus.PAUSED && status != MxSessionProvider.MxRecordingStatus.RESUMED && status != MxSessionProvider.MxRecordingStatus.STARTED) {
                            actionArray.put(ACTION_START_RECORD, R.string.Start_Record);
                        } else if (status == MxSessionProvider.MxRecordingStatus.PAUSED) {
                            actionArray.put(ACTION_RESUME_RECORD, R.string.Resume_Record);
                        } else {
                            actionArray.put(ACTION_STOP_RECORD, R.string.stop_record);
                        }
                    }
                }
            }
        }
        if (MXUIFeatureConfig.hasMeetLink()) {
            actionArray.put(ACTION_COPY_MEET_LINK, R.string.Copy_Meet_Link);
        }
        if (MXUIFeatureConfig.hasInviteViaSMS()) {
            actionArray.put(ACTION_SEND_MEET_LINK, R.string.SMS_Meet_Link);
        }

        if (actionArray.size() == 0) {
            return null;
        }
        return AndroidUtils.createArrayAdapter(getActivity(), actionArray, 10);
    }

    /**
     * Replaces the call view with the participant grid: detaches the call view if attached,
     * enables chat, reuses or adds the grid in the meet-control container, and shows the title.
     */
    @Override
    public void onCallUserExceed() {
        if (getActivity() == null) {
            return;
        }

        if (meetControlContainer != null && isCallViewAttached()) {
            meetControlContainer.removeView(ucCallView);
        }

        setLiveChatEnabled(true);

        ParticipantGridFragment gridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container);
        if (gridFragment == null) {
            gridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), gridFragment, null, R.id.meet_control_container);
        }
        gridFragment.setOnSingleTapListener(this);

        if (meetTitleLayout != null) {
            meetTitleLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void enableVoice(boolean checked) {
        if (checked && !MXUIFeatureConfig.hasVOIP()) {
            MXUIFeatureConfig.hasTelephony();
        }
    }

    @Override
    public void selectVoIP() {
        startVoIP();
    }

    @Override
    public void selectTelephony() {
        showDialInDialog();
    }

    /**
     * Throws for every call handled by this class; the message names PBX as the only call type
     * with DTMF.
     */
    @Override
    public void callDtmf(String tone){
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    @Override
    public void playTone(int tone, int durationMs) {
    }

    @Override
    public void stopTone() {

    }

    @Override
    @Deprecated
    public void onSoundDevReleased() {
    }

    protected void setLiveChatEnabled(boolean enable) {
        if (liveChatButton != null) {
            liveChatButton.setEnabled(enable);
        }
    }

    protected boolean isCallViewAttached() {
        return ucCallView != null && ucCallView.getParent() != null;
    }

    /**
     * Builds the call view into the meet-control container. It hides the title, wires the keypad's
     * hide and end buttons and the keypad button to onClick, and tints the background from the
     * meeting config. The keypad button starts disabled.
     */
    protected void initCallView(){
        if (meetTitleLayout != null) {
            meetTitleLayout.setVisibility(View.GONE);
        }

        ucCallView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        callFlipper = ucCallView.findViewById(R.id.call_flipper);
        keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }

        keypadButton = ucCallView.findViewById(R.id.btn_keypad);
        if (keypadButton != null) {
            keypadButton.setEnabled(false);
            keypadButton.setIcon(R.drawable.selector_tel_keypad_line);
            keypadButton.setText(R.string.UC_keypad);
            keypadButton.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
            keypadButton.setOnClickListener(this);
        }

        Log.d(TAG, "onViewCreated====");

        rippleView = ucCallView.findViewById(R.id.ripple_view);
        calleeNameText = ucCallView.findViewById(R.id.tv_callee_name);
        callStatusText = ucCallView.findViewById(R.id.tv_status);
        calleeAvatar = ucCallView.findViewById(R.id.iv_avatar);
        durationText = ucCallView.findViewById(R.id.tv_duration);
        // formatElapsedTime(0) gives 00:00; the duration stays hidden until a subclass shows it.
        durationText.setText(DateUtils.formatElapsedTime(0));
        durationText.setVisibility(View.GONE);
        if(sessionController != null && sessionController.getMeetSessionConfig() != null){
            int callBackgroundColor = sessionController.getMeetSessionConfig().getMeetBackgroundColor();
            ucCallView.setBackgroundColor(callBackgroundColor);
        }
        meetControlContainer.addView(ucCallView);
    }

    /**
     * The keypad's floating action button ends or leaves the meeting through the same path as the
     * footer's end button.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.btn_keypad){
            showKeypad();
        } else if(id == R.id.hideKeypadButton){
            hideKeypad();
        } else if(id == R.id.dialpad_floating_action_button){
            onEndMeetClick(v);
        }
    }

    protected void onCallConnected() {

    }

    /**
     * The keypad sends DTMF tones, which only a phone call (PBX) can: its fragment sets the
     * keypad itself, and any other call leaves it off.
     */
    protected void setCallConnected(boolean connected) {
    }

    /**
     * The voice button ignores enabled and follows VoIP support alone; the other buttons need
     * enabled plus support.
     */
    protected void updateCallButtons(boolean enabled) {
        Log.i(TAG, "updateCallButtons: enabled={}", enabled);

        sharingButton.setEnabled(enabled && null != presenter && presenter.isSharingSupported());
        videoButton.setEnabled(enabled && null != presenter && presenter.isVideoSupported());
        voiceButton.setEnabled(null != presenter && presenter.isVoIPSupported());
        moreButton.setEnabled(enabled);
    }

    /**
     * Only a few error codes show a dialog. Only 1031 offers a retry, which joins audio unmuted;
     * all other codes are ignored.
     */
    @Override
    public void onSessionError(SessionError sessionError) {
        switch (sessionError.getErrorCode()) {
            case 3:
                MXAlertDialog.showAlert(getActivity(), getString(R.string.Proxy_Error_Please_contact_your_admin), null);
                break;
            case 1031:
                MXAlertDialog.showConfirmDialog(getActivity(), "", getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network), R.string.Retry, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        joinAudio(false);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                break;
            case 1033:
            case 1034:
                MXAlertDialog.showAlert(getActivity(), getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio), null);
                break;
            case 1030:
                MXAlertDialog.showAlert(getActivity(), getString(R.string.Action_failed_as_another_operation_is_in_progress), null);
                break;
            default:
                break;
        }
    }

    /**
     * A null error means a normal leave, and nothing is shown.
     */
    @Override
    public void onAudioLeft(SessionError sessionError) {
        if (sessionError == null) {
            return;
        }

        onSessionError(sessionError);
    }

    @Override
    public void showAudioProgress() {
        if(null != voiceProgress) {
            voiceProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAudioProgress() {
        if(null != voiceProgress) {
            voiceProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggleAutoScreenOff(boolean off) {
        LiveMeetManager.getInst().toggleAutoScreenOff(off);
    }

    /**
     * Opens the binder picker in snap-screen mode with both bitmap paths in the arguments.
     */
    @Override
    public void copyCurrentScreenTo(String bmpPath, String thumbPath) {
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", true);
        args.putBoolean("show_current_binder", false);
        args.putString("action_type", "action_snap_screen");
        args.putInt("action_id", ACTION_REQUEST_SNAP_SCREEN);
        args.putInt("action_module", 1);
        args.putString("screen_bmp_path", bmpPath);
        args.putString("screen_bmp_thumb_path", thumbPath);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Files go through showCopyFileSelector; pages are wrapped as BinderPageVO with item and
     * object ids; other entity types are ignored.
     */
    @Override
    public void copyCurrentPageTo(EntityBase page) {
        if (page == null) {
            return;
        }
        if (page instanceof BinderFile) {
            showCopyFileSelector((BinderFile) page);
            return;
        }
        if (page instanceof BinderPage) {
            Bundle args = new Bundle();
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", true);
            args.putBoolean("show_current_binder", false);
            args.putString("action_type", "action_snap_page");
            args.putInt("action_id", ACTION_REQUEST_SNAP_PAGE);
            args.putInt("action_module", 1);
            BinderPageVO entity = new BinderPageVO();
            entity.setItemId(page.getId());
            entity.setObjectId(page.getObjectId());
            args.putParcelable("entity", Parcels.wrap(entity));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        }
    }

    @Override
    public void onSnapSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Saved_successfully);
    }

    @Override
    public void onSnapFailed(int errCode, String desc) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed);
    }

    @Override
    public void showFileConvertFailed() {
        UIDevice.showShortToast(getContext(), R.string.Preview_not_available);
    }

    @Override
    public void showToastMessage(int msgId) {
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLockIndication(boolean show) {
        if (show) {
            if (null != lockIndicator) {
                lockIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != lockIndicator) {
                lockIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only error code 2050 shows the not-supported alert; other codes are silent.
     */
    @Override
    public void showUploadFileErrorDialog(int errCode, String desc) {
        if(errCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        }
    }

    /**
     * Used both for the read request in onPickImage and for its case in
     * onRequestPermissionsResult.
     */
    private static final int REQ_READ_PERMISSION = 2;

    /**
     * Action ids sent to the binder picker under the action_id key, next to an action_type string
     * that names the mode.
     */
    private static final int ACTION_REQUEST_SNAP_PAGE = 118;

    private static final int ACTION_REQUEST_SNAP_FILE = 124;

    private static final int ACTION_REQUEST_SAVE_PAGES = 139;

    private static final int ACTION_REQUEST_SNAP_SCREEN = 142;
}
