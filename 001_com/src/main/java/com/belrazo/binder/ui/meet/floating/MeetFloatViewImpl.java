/*
 * Shows a live meeting as a small overlay window above other apps. The window holds either the
 * shared page, a peer's avatar, the video frame or a topic or message text, together with audio,
 * chat and recording indicators. A presenter is created in every constructor. It drives the view
 * through the MeetFloatingView callbacks once onFinishInflate has found the child views and built
 * the window layout parameters. The overridden setVisibility adds the window to the WindowManager
 * and removes it, and the attached flag limits layout updates to times the window is present.
 * Dragging on the mask moves the window, and on release it snaps to one of eight screen positions
 * kept in a static side value.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MXVideoFrame;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

import app.meet.floating.FloatingMeetManager;
import app.meet.floating.FloatingMeetPresenter;
import roster.VideoWindowMode;

public class MeetFloatViewImpl extends FrameLayout implements MeetFloatingView, View.OnClickListener, IPageControl {

    private final static String TAG = MeetFloatViewImpl.class.getSimpleName();

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout.LayoutParams pageLayoutParams;
    private WindowManager.LayoutParams maskLayoutParams;

    private ImageView avatarView;
    private ViewGroup pageContainer;
    private ImageView audioStateView;


    /**
     * True while this view is added to the WindowManager; every updateViewLayout call is guarded
     * by it, and setExpanded only stores its flag while it is false.
     */
    private boolean attached = false;
    private boolean expanded = false;
    private FrameLayout pageContainerLayout;
    private TextView topicView;
    private Indicator chatIndicator;

    /**
     * Snap side, from 0 to 7, that getGravityForSide and computeSnapPoint translate into a screen
     * position. It is static, so a newly inflated floating view starts on the side where the last
     * one was dropped.
     */
    private static int orientation = 0;
    private MeetFloatingPresenter presenter;

    private View recIndicatorView;
    private Animation recAnimation;
    private MXVideoFrame videoFrame;
    private boolean recording = false;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    /**
     * Base window width is the shorter screen side divided by 3 on phones or by 4 on tablets, so
     * it does not change with rotation. For example, a 1080x1920 phone gives 1080/3 = 360, and a
     * 1600x2560 tablet gives 1600/4 = 400.
     */
    private int calcViewWidth() {
        int width;

        int offset = 3;
        Size screenSize = UIDevice.getScreenSize(getContext());

        Log.d(TAG, "calcMyViewWidthByScreenSize screenSize=" + screenSize);

        if (AndroidUtils.isTablet(getContext())) {
            offset = 4;
        }

        if (screenSize.width > screenSize.height) { // width > height
            width = screenSize.height / offset;
        } else {
            width = screenSize.width / offset;
        }

        return width;

    }

    private void findViews() {
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainerLayout = (FrameLayout) findViewById(R.id.fl_page_container);

        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);

        // The chat indicator is hidden only when a meet session config explicitly disables chat;
        // see isChatEnabled.
        if (!isChatEnabled()) {
            chatIndicator.setVisibility(View.GONE);
        }

        recAnimation =  AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicatorView = super.findViewById(R.id.iv_rec_indication);

        View layout_mask = findViewById(R.id.layout_mask);
        layout_mask.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are used because the window itself moves while dragging, so
                // view-relative coordinates would shift under the finger.
                return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
            }

        });
        layout_mask.setOnClickListener(this);

        videoFrame = (MXVideoFrame) findViewById(R.id.fl_video_container);
    }

    /**
     * Looks up the session controller registered under the current meet id. With no controller or
     * no config it reports chat as enabled.
     */
    private boolean isChatEnabled() {
        String meetId = LiveMeetManager.getInst().getMeetId();
        MeetSessionControllerImpl msc = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (msc != null && msc.getMeetSessionConfig() != null) {
            return msc.getMeetSessionConfig().isChatEnabled();

        }
        return true;
    }

    /**
     * Records how far the finger is from the window's top-left corner at its current snap
     * position. Move events then subtract this so the window does not jump to put its corner under
     * the finger.
     */
    private void saveTouchOffset(int touchX, int touchY) {
        Point point = computeSnapPoint();
        touchOffsetX = touchX - point.x;
        touchOffsetY = touchY - point.y;
    }

    /**
     * Start of the current gesture; 0 means no gesture is in progress, and both values are reset
     * on ACTION_UP.
     */
    private int downX = 0;
    private int downY = 0;
    int touchOffsetX = 0;
    int touchOffsetY = 0;
    /**
     * Returns true to consume moves and the release of a drag, so the mask's click listener
     * (switch to full screen) fires only for a tap that stayed within the touch slop.
     */
    private boolean handleTouch(int action, float rx, float ry) {
        int touchX = (int)rx;
        int touchY = (int)ry;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                saveTouchOffset(touchX, touchY);
                Log.d(TAG, "myLps=" + getLayoutParams());
                // While dragging, x and y are absolute top-left offsets, which only holds with
                // LEFT|TOP gravity; the snap gravity is restored on release.
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                if (downX == 0) {
                    downX = touchX;
                }
                if (downY == 0) {
                    downY = touchY;
                }
                break;

            case MotionEvent.ACTION_UP:

                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                int dx = Math.abs(touchX - downX);
                int dy = Math.abs(touchY - downY);
                // Movement of at least the system touch slop on either axis counts as a drag; a
                // shorter movement keeps the previous side and lets the tap fall through as a
                // click.
                boolean dragged = dx >= slop || dy >= slop;
                if (dragged) {
                    // layoutParams.x and y still hold the last absolute position set by
                    // ACTION_MOVE, so the new side is chosen from where the window was dropped.
                    orientation = getSideForPoint(layoutParams.x, layoutParams.y);
                }

                layoutParams.gravity = getGravityForSide(orientation);
                // Offsets are cleared so the window sits exactly at the edge or corner given by
                // the gravity.
                layoutParams.y = 0;
                layoutParams.x = 0;
                if (attached && getVisibility() == VISIBLE) {
                    windowManager.updateViewLayout(this, layoutParams);
                }

                downX = 0;
                downY = 0;

                if (dragged) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                layoutParams.x = touchX - touchOffsetX;
                layoutParams.y = touchY - touchOffsetY;
                if (attached && getVisibility() == VISIBLE) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
        }
        return false;
    }

    /**
     * Sides 0, 4 and 5 are on the right edge (top, bottom, middle), sides 2 and 3 are on the left
     * (middle, bottom), and sides 7 and 6 are centred at the top and bottom. Side 1 and any other
     * value fall to LEFT|TOP.
     */
    private int getGravityForSide(int side) {
        int gravity;

        switch (side) {
            case 0:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 5:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 4:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 7:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 6:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case 3:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 2:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            default:
                gravity = Gravity.LEFT | Gravity.TOP;
        }

        return gravity;
    }

    /**
     * Maps a dropped window position (top-left corner) to a side. Portrait splits on x at half the
     * screen width and uses a middle band in y. For example, on 1080x1920 with a 576-px-high
     * window the band runs from 960-288-144 = 528 to 960+288+144 = 1392, so x=700, y=100 gives
     * side 0. Landscape instead splits on y and bands x, so portrait never returns 6 or 7 and
     * landscape never returns 2 or 5.
     */
    private int getSideForPoint(int x, int y) {
        Size screenSize = UIDevice.getScreenSize(getContext());
        boolean isLandscape = screenSize.width > screenSize.height;

        long width = getWidth();
        long height = getHeight();
        if (!isLandscape) {
            if (x >= screenSize.width / 2) {
                if (y < (screenSize.height/2 - height/2) - height/4) {
                    return 0;
                } else if (y > (screenSize.height/2 + height/2) + height/4) {
                    return 4;
                } else {
                    return 5;
                }
            } else if (y < (screenSize.height/2 - height/2) - height/4) {
                return 1;
            } else if (y > (screenSize.height/2 + height/2) + height/4) {
                return 3;
            } else {
                return 2;
            }
        } else {
            if (y >= screenSize.height / 2) {
                if (x < (screenSize.width/2 - width/2) - width/4) {
                    return 3;
                } else if (x > (screenSize.width/2 + width/2) + width/4) {
                    return 4;
                } else {
                    return 6;
                }
            } else if(x < (screenSize.width/2 - width/2) - width/4) {
                return 1;
            } else if (x > (screenSize.width/2 + width/2) + width/4) {
                return 0;
            } else {
                return 7;
            }
        }

    }

    /**
     * Computes the top-left screen position that the current side's gravity produces, so
     * saveTouchOffset can start a drag from where the window really is. For example, side 4 on a
     * 1080x1920 screen with a 360x576 window gives (720, 1344); side 1 and unknown values stay at
     * (0, 0), matching LEFT|TOP.
     */
    private Point computeSnapPoint() {
        Point retPoint = new Point(0, 0);

        int currentWidth = getWidth();
        int currentHeight = getHeight();
        Size screenSize = UIDevice.getScreenSize(getContext());
        switch (orientation) {
            case 0:
                retPoint.x = screenSize.width - currentWidth;
                break;
            case 1:
                break;
            case 2:
                retPoint.y = screenSize.height/2 - currentHeight/2;
                break;
            case 3:
                retPoint.y = screenSize.height - currentHeight;
                break;
            case 4:
                retPoint.y = screenSize.height - currentHeight;
                retPoint.x = screenSize.width - currentWidth;
                break;
            case 5:
                retPoint.y = screenSize.height/2 - currentHeight/2;
                retPoint.x = screenSize.width - currentWidth;
                break;
            case 6:
                retPoint.y = screenSize.height - currentHeight;
                retPoint.x = screenSize.width/2 - currentWidth/2;
                break;
            case 7:
                retPoint.x = screenSize.width/2 - currentWidth/2;
                break;
            default:
                break;

        }
        return retPoint;
    }

    private void initPresenter() {
        presenter = new FloatingMeetPresenter();
        presenter.initialize(null);
    }

    /**
     * A screen-share page is rendered by the screen-share provider's view only while a meet is in
     * progress and sharing has started, and null is returned if there is no provider. Any other
     * page gets a container from the factory, with this object as its page control and the page
     * stored as its tag.
     */
    private ViewGroup createPageView(Context context, BinderPage binderPage) {
        int pageType = binderPage.getType();

        // 80: screen share page
        if(pageType == 80 && LiveMeetManager.getInst().isMeetInProgress()
                && LiveMeetManager.getInst().isScreenSharingStarted()) {
            MxScreenShareProvider provider = LiveMeetManager.getInst().getScreenShareProvider();
            if(provider != null) {
                return provider.createScreenShareView(getContext());
            } else {
                return null;
            }
        } else {
            pageContainer = PageContainerProvider.getPageContainerFactory().create(getContext(), pageType);
            if (pageContainer != null) {
                PageContainer pc = (PageContainer)pageContainer;
                pc.setPageControl(this);
                pageContainer.setTag(binderPage);
            }

            return pageContainer;
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus state) {
        Log.i(TAG, "setRecordingState(), state={}", state);

        // The indicator is hidden first, so only the Started state leaves it visible; every other
        // status ends with it gone.
        if (recIndicatorView != null) {
            recIndicatorView.setVisibility(View.GONE);
            if (state == MxSession.RecordingStatus.Started) {
                recording = true;
                recIndicatorView.setVisibility(View.VISIBLE);
            } else if (state == MxSession.RecordingStatus.Paused) {
                recIndicatorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {
        // A null peer leaves the current content unchanged.
        if (peer == null) {
            Log.w(TAG, "showPeerAvatar(), <peer> cannot be null");
            return;
        }

        // Existing page and avatar views are removed so that exactly one avatar view fills the
        // container.
        removePageContainer();
        removeAvatarView();
        topicView.setVisibility(GONE);

        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = peer.getAvatar2x();
        MXImageLoader.loadRosterAvatar(avatarView, url);

        if (pageContainerLayout != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // 2-pixel margins match those set on pageLayoutParams in onFinishInflate, so the
            // avatar and page contents are inset alike.
            lp.setMargins(2, 2, 2, 2);
            pageContainerLayout.addView(avatarView, lp);
        }
    }

    @Override
    public void showMeetId(String meetId) {
        removePageContainer();
        removeAvatarView();
        // Content is cleared even when meetId is empty; the topic text is only updated and shown
        // for a non-empty id.
        if (topicView != null && !TextUtils.isEmpty(meetId)) {
            topicView.setText(BinderUtil.formatSessionNumber(meetId));
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showFrameBorder(boolean show) {
    }

    @Override
    public void showSharingPage(BinderPage binderPage) {
        Log.d(TAG, "showSharingPage()");

        // Returns without any change when there is no page or the views have not been found yet.
        if (binderPage == null || pageContainerLayout == null)
            return;

        topicView.setVisibility(GONE);
        removeAvatarView();

        pageContainer = null;
        pageContainer = createPageView(getContext(), binderPage);
        // removeAllViews also drops any avatar or message-era children, so the new page becomes
        // the only child.
        pageContainerLayout.removeAllViews();
        if (pageContainer != null) {
            pageContainerLayout.addView(pageContainer, pageLayoutParams);
        }
    }

    @Override
    public void showAudioStatus(SessionRoster myself) {
        // VoIP state takes precedence over telephony. A null roster and a member in neither
        // channel both show the audio-off icon.
        if (myself == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else {
            if (myself.isInVoipChannel()) {
                if (myself.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (myself.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        }
    }

    @Override
    public void setChatBadge(int count) {
        if (chatIndicator != null) {
            chatIndicator.setNumber(count);
        }
    }

    @Override
    public void showSharingMessage(int resId) {
        removePageContainer();
        removeAvatarView();

        if (topicView != null) {
            topicView.setText(resId);
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onMeetEnd() {
        if (FloatingMeetManager.getInstance().isFloating()) {
            FloatingMeetManager.getInstance().removeViews();
        }
        recording = false;
    }

    @Override
    public void showVideoView(boolean show) {
        // Showing hands the shared video screen view to videoFrame in normal window mode. Hiding
        // detaches it only when the frame actually holds children and the video view exists.
        if (show && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        } else if (!show && videoFrame.getChildCount() != 0 && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }
    }

    /**
     * From here to getBrandingColor, the IPageControl and other callbacks have empty bodies or
     * return false, null or 0. This object is what createPageView installs as the page control of
     * a hosted container.
     */
    public boolean isMeetInProgress() {
        return false;
    }

    public void showSelectContextMenu(RectF selectRect, ShapeDrawStyle drawToolMode, boolean isCopied) {

    }

    public void hideSelectContextMenu() {

    }

    public void setUndoEnabled(boolean enabled) {

    }

    public void setRedoEnabled(boolean enabled) {

    }

    public void pickImage() {

    }

    public void notifyPageSetInvalid() {

    }

    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
    }

    public void showStrokeSettingButton(Integer backgroundColor, float floatValue) {
    }

    public void editSignature() {
    }

    public String getSignaturePath() {
        return null;
    }

    public String getInitialsPath() {
        return null;
    }

    public void editInitials() {
    }

    public void createAudioBubble(BubbleTagData bubbleTagData) {
    }

    public void editAudioBubble(BubbleTagData bubbleTagData) {
    }

    public void showBubblePlayIndicator(boolean isShow, RectF bubbleRectF) {
    }

    public void showBubbleText(String bubbleText, float bubbleX, float bubbleY, Integer backgroundColor, float borderWidth, Integer borderColor, float textSize, Typeface typeface) {
    }

    public void showTextStyleSelectView(TextTagData data, float x, float y) {
    }

    public void hideTextStyleSelectView() {
    }

    public void onLaserPointerMoved(String controller, long x, long y) {
    }

    public void onLaserPointerCleared(String controller) {
    }

    public void showActionPanel() {
    }

    public void hideActionPanel() {
    }

    public void updateSigner() {
    }

    public void showActionBarRightButton(boolean visible) {
    }

    public RectF adjustRectF(RectF rectF) {
        return null;
    }

    public void showNetworkError() {
    }

    public void showGenericError() {
    }

    public String formatDate(Date date) {
        return null;
    }

    public boolean isAllElementSigned(String docId) {
        return false;
    }

    public boolean isAttachmentViewMode() {
        return false;
    }

    public void showPositionComment(BinderPositionComment binderPositionComment) {
    }

    public void addPositionComment(float x, float y) {
    }

    public void onDownloadRequested(String url, String fileName, String mimeType, long contentLength, String userAgent, String contentDisposition) {
    }

    @Override
    public void onEnterPassword(BinderFile file) {
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    /**
     * Clearing the field also stops showSharingPage's previous container from being treated as
     * current by later calls.
     */
    public void removePageContainer() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(pageContainer);
        }
        pageContainer = null;
    }

    public void removeAvatarView() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(avatarView);
        }
        avatarView = null;
    }

    public int getOrientation() {
        return orientation;
    }

    public void notifyPresenterViewCreated() {
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * The flag is stored even while detached, so onAttachedToWindow can apply it later. Widening
     * by 37dp happens only when the width is not already above the base width, and narrowing only
     * when it is above it, so repeated calls do not stack. For example, a base width of 360
     * becomes 360 plus 37dp once, and setExpanded(false) brings it back to 360.
     */
    public void setExpanded(boolean expand) {
        this.expanded = expand;

        if (!attached) {
            return;
        }

        int w = calcViewWidth();
        if (this.expanded) {
            if (layoutParams.width <= w) {
                layoutParams.width += UIDevice.dip2px(getContext(), 37.0f);
            }
        } else {
            if (layoutParams.width > w) {
                layoutParams.width -= UIDevice.dip2px(getContext(), 37.0f);
            }
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The superclass is called directly to skip the overridden setVisibility, whose window add
        // and remove logic needs the layout parameters built below.
        super.setVisibility(GONE);

        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
        // From Android 8.0 overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_SYSTEM_ALERT is
        // only used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input and focus with the app underneath, and NOT_TOUCH_MODAL
        // lets touches outside the window reach windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int w = calcViewWidth();

        // height is 1.6 times the width
        int h = (int)(w*1.6);

        // For example, a base width of 360 gives a 360x576 window; the page area below always uses
        // the unexpanded base width.
        layoutParams.width = w;
        if (expanded) {
            layoutParams.width += UIDevice.dip2px(getContext(), 37.0f);
        }
        layoutParams.height = h;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = getGravityForSide(orientation);

        pageLayoutParams = new FrameLayout.LayoutParams(w, h);
        pageLayoutParams.setMargins(2, 2, 2, 2);

        maskLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maskLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            maskLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        maskLayoutParams.format = PixelFormat.RGBA_8888;
        // This full-screen overlay setup adds NOT_TOUCHABLE, so a window using it would pass every
        // touch through.
        maskLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        maskLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Resets expanded to false. Because the view is not attached yet, this only stores the
        // flag and does not resize.
        setExpanded(false);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The window is added only once; a second VISIBLE call while attached just updates the
        // view's own visibility.
        if (visibility == VISIBLE) {
            if (!attached) {
                windowManager.addView(this, layoutParams);
                attached = true;
            }
        } else {
            if (pageContainer != null && pageContainer instanceof PageContainer) {
            }

            // The current visibility is read before super.setVisibility changes it, so the window
            // is removed only on a transition away from VISIBLE.
            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }

                showFrameBorder(false);
            }

        }

        super.setVisibility(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onAttachedToWindow() {
        // attached is set before setExpanded so that the call is not skipped and the stored
        // expanded width is applied to the window.
        attached = true;

        if (getVisibility() == View.VISIBLE) {
            setExpanded(this.expanded);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        attached = false;

        // The presenter is released whenever the window is removed, so presenter work stops along
        // with the overlay.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged height={}", getHeight());

        int v = getVisibility();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only a click on the mask leads to an action; other clicks routed here are ignored.
        if (i == R.id.layout_mask) {
            // float -> full screen
            FloatingMeetManager.getInstance().switchToFullScreen();
        }
    }

}
