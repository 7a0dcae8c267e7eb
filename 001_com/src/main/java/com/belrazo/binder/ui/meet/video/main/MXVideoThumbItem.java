/*
 * A vertical LinearLayout that shows one meeting participant's video thumbnail. It holds a
 * FrameLayout with the video surface wrapper, two corner icons and a roster name label. Static
 * helpers size the item for the floating or normal meeting mode, as read from FloatingMeetManager
 * on each call. setRoster stores the participant, refreshes the name and derives the selected and
 * progress-bar state from it. Clicks on the icons are forwarded to an OnVideoThumbItemListener,
 * and touches inside a visible icon are consumed by onTouchEvent.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mxvideo.IMXAVConfig;

import app.meet.floating.FloatingMeetManager;
import app.roster.RosterNameView;
import roster.ParticipantInfo;

public class MXVideoThumbItem extends LinearLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {

    private static final String TAG = "MXVideoThumbItem";

    /**
     * Pixel sizes are computed once, when the class loads, by scaling dp values with
     * IMXAVConfig.MX_DENSITY and rounding; for example, at density 2 the frame is 320 x 180.
     */
    static final int FRAME_WIDTH = Math.round(IMXAVConfig.MX_DENSITY * 160);
    static final int FRAME_HEIGHT = Math.round(IMXAVConfig.MX_DENSITY * 90);

    static final int FRAME_WIDTH_1ON1 = Math.round(IMXAVConfig.MX_DENSITY * 96);
    static final int FRAME_HEIGHT_1ON1 = Math.round(IMXAVConfig.MX_DENSITY * 150);

    static final int ITEM_MARGIN_VERTICAL = Math.round(IMXAVConfig.MX_DENSITY * 1);
    static final int ITEM_MARGIN_HORIZONTAL = Math.round(IMXAVConfig.MX_DENSITY * 5);

    static final int NAME_MARGIN = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);

    static final int FLOATING_FRAME_WIDTH = Math.round(IMXAVConfig.MX_DENSITY * 48);
    static final int FLOATING_FRAME_HEIGHT = Math.round(IMXAVConfig.MX_DENSITY * 27);

    static final int FLOATING_FRAME_WIDTH_1ON1 = Math.round(IMXAVConfig.MX_DENSITY * 45);
    static final int FLOATING_FRAME_HEIGHT_1ON1 = Math.round(IMXAVConfig.MX_DENSITY * 80);

    static final int FLOATING_ITEM_MARGIN_HORIZONTAL = Math.round(IMXAVConfig.MX_DENSITY * 2);

    /**
     * Holds the collapse icon's bitmap width once it is read; 0 means it has not been computed
     * yet.
     */
    private static int cachedCollapseIconSize;


    /**
     * The outer width is the frame width plus a side margin on each side; at density 2 this gives
     * 320 + 10 * 2 = 340 normally, or 96 + 4 * 2 = 104 when floating.
     */
    public static int getItemViewWidth() {
        if (FloatingMeetManager.getInstance().isFloating()) {
            return getVideoFrameWidth() + FLOATING_ITEM_MARGIN_HORIZONTAL * 2;
        }
        return getVideoFrameWidth() + ITEM_MARGIN_HORIZONTAL * 2;
    }

    /**
     * The collapse icon size is read even in floating mode, where it is not used, so the first
     * call always loads the drawable.
     */
    public static int getItemViewHeight() {
        int collapseIconSize = getCollapseIconSize();
        if (FloatingMeetManager.getInstance().isFloating()) {
            return getVideoFrameHeight() + ITEM_MARGIN_VERTICAL * 2;
        }
        // Normal mode adds half the collapse icon's width above the frame; at density 2 with a
        // 40px icon, this gives 180 + 2 * 2 + 20 = 204.
        return getVideoFrameHeight() + ITEM_MARGIN_VERTICAL * 2 + collapseIconSize / 2;
    }

    /**
     * The same formula as getItemViewWidth, but applied to the portrait-shaped 1-on-1 frame.
     */
    public static int getItemViewWidth1On1() {
        if (FloatingMeetManager.getInstance().isFloating()) {
            return getVideoFrameWidth1On1() + FLOATING_ITEM_MARGIN_HORIZONTAL * 2;
        }
        return getVideoFrameWidth1On1() + ITEM_MARGIN_HORIZONTAL * 2;
    }

    public static int getItemViewHeight1On1() {
        int collapseIconSize = getCollapseIconSize();
        if (FloatingMeetManager.getInstance().isFloating()) {
            return getVideoFrameHeight1On1() + ITEM_MARGIN_VERTICAL * 2;
        }
        return getVideoFrameHeight1On1() + ITEM_MARGIN_VERTICAL * 2 + collapseIconSize / 2;
    }

    /**
     * Each frame getter checks the floating state on every call, so sizes follow the current mode
     * rather than the mode at construction.
     */
    public static int getVideoFrameWidth() {
        return FloatingMeetManager.getInstance().isFloating() ? FLOATING_FRAME_WIDTH : FRAME_WIDTH;
    }

    public static int getVideoFrameHeight() {
        return FloatingMeetManager.getInstance().isFloating() ? FLOATING_FRAME_HEIGHT : FRAME_HEIGHT;
    }

    public static int getVideoFrameWidth1On1() {
        return FloatingMeetManager.getInstance().isFloating() ? FLOATING_FRAME_WIDTH_1ON1 : FRAME_WIDTH_1ON1;
    }

    public static int getVideoFrameHeight1On1() {
        return FloatingMeetManager.getInstance().isFloating() ? FLOATING_FRAME_HEIGHT_1ON1 : FRAME_HEIGHT_1ON1;
    }

    protected FrameLayout contentFrame;

    protected MXVideoSurfaceWrapperView surfaceWrapper;

    protected ImageView expandIcon;

    protected ImageView minimizeIcon;

    protected RosterNameView nameView;

    protected OnVideoThumbItemListener listener;

    protected ParticipantInfo roster, lastRoster;


    /**
     * Clicks on the expand icon call onExpandClicked, and clicks on the minimize icon call
     * onMinmizeClicked.
     */
    public interface OnVideoThumbItemListener {
        public void onCollapseClicked();

        public void onMinmizeClicked();

        public void onExpandClicked();
    }

    public MXVideoThumbItem(Context context) {
        super(context);
        initViews();
    }

    /**
     * get the width of the collapse icon, cached after the first lookup
     */
    private static int getCollapseIconSize() {
        // If the bitmap width is 0, the cache is never filled and the drawable is looked up again
        // on each call; the cast requires the resource to be a BitmapDrawable.
        if (cachedCollapseIconSize == 0) {
            Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.video_thumbs_collapse);
            cachedCollapseIconSize = ((BitmapDrawable) drawable).getBitmap().getWidth();
        }

        return cachedCollapseIconSize;
    }

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener listener) {
        this.listener = listener;
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // The content frame takes the full item size, so the extra height left above the
        // bottom-aligned surface is where the icons sit.
        contentFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getItemViewWidth(), getItemViewHeight());
        addView(contentFrame);
        contentFrame.setLayoutParams(linearParams);

        surfaceWrapper = new MXVideoSurfaceWrapperView(getContext(), this);
        FrameLayout.LayoutParams surfaceLayoutParams = new FrameLayout.LayoutParams(getVideoFrameWidth(), getVideoFrameHeight());
        // The surface is aligned to the bottom centre, so the side margins and the half-icon
        // height stay as empty space around it.
        surfaceLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        contentFrame.addView(surfaceWrapper);
        surfaceWrapper.setLayoutParams(surfaceLayoutParams);

        // set up the icons even though they start hidden
        setupMinimizeIcon();
        setupExpandIcon();

        // The name view is added after the surface and the icons, so the FrameLayout draws it on
        // top of them.
        nameView = new RosterNameView(getContext());
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentFrame.addView(nameView);
        nameParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The left margin adds the item's side margin to the name margin, so the text lines up
        // inside the surface, which is inset by that side margin.
        nameParams.setMargins(ITEM_MARGIN_HORIZONTAL + NAME_MARGIN, 0, 0, NAME_MARGIN);
        nameView.setLayoutParams(nameParams);
    }

    protected void setupExpandIcon() {
        // Returning early when the icon already exists means repeated calls do not add a second
        // view or replace the click listener.
        if (expandIcon != null) {
            return;
        }

        FrameLayout.LayoutParams leftLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (expandIcon == null) {
            expandIcon = new ImageView(getContext());
            expandIcon.setId(R.id.iv_video_expand);
        }
        expandIcon.setImageResource(R.drawable.video_thumbs_expand);
        if (contentFrame.indexOfChild(expandIcon) == -1) {
            contentFrame.addView(expandIcon);
        }
        leftLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        expandIcon.setLayoutParams(leftLayoutParams);
        // INVISIBLE keeps the icon in layout, so showing it later does not shift the other
        // children.
        expandIcon.setVisibility(INVISIBLE);
        expandIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpandClicked();
                }
            }
        });
    }

    protected void setupMinimizeIcon() {
        if (minimizeIcon != null) {
            return;
        }

        FrameLayout.LayoutParams rightLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        if (minimizeIcon == null) {
            minimizeIcon = new ImageView(getContext());
            minimizeIcon.setId(R.id.iv_video_minimize);
        }
        // The minimize icon sits in the top-right corner, opposite the expand icon in the
        // top-left.
        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        if (contentFrame.indexOfChild(minimizeIcon) == -1) {
            contentFrame.addView(minimizeIcon);
        }
        minimizeIcon.setLayoutParams(rightLayoutParams);
        minimizeIcon.setVisibility(INVISIBLE);
        minimizeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMinmizeClicked();
                }
            }
        });
    }

    /**
     * Nothing happens until setRoster has stored a participant; the presenter flag is passed along
     * so the name view can mark the presenter.
     */
    protected void updateName() {
        if (roster == null) {
            return;
        }
        nameView.updateName(roster.getName(), roster.isPresenter());
    }

    /**
     * check if we should consume this touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icons' bounds are relative to contentFrame, and the event's point is checked against
        // them directly; the touch is consumed only when it falls inside a visible icon.
        Rect rect = new Rect();
        // check the minimize icon
        if (minimizeIcon.getVisibility() == VISIBLE) {
            rect.set(minimizeIcon.getLeft(), minimizeIcon.getTop(), minimizeIcon.getRight(), minimizeIcon.getBottom());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        // check the expand icon
        if (expandIcon.getVisibility() == VISIBLE) {
            rect.set(expandIcon.getLeft(), expandIcon.getTop(), expandIcon.getRight(), expandIcon.getBottom());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        // Returning false for touches outside the icons lets the event go to the parent.
        return false;
    }

    /**
     * The expand image is set again each time, so the left icon always shows the expand drawable
     * when made visible.
     */
    public void showLeftIconAsExpand() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + expandIcon);
        if (expandIcon != null) {
            expandIcon.setImageResource(R.drawable.video_thumbs_expand);
            expandIcon.setVisibility(VISIBLE);
        }
    }

    public void hideLeftIcon() {
        if (expandIcon != null) {
            expandIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Despite the method's name, this toggles the minimize icon, which sits at the top right.
     */
    public void showLeftIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        if (minimizeIcon == null) {
            return;
        }

        if (bShow) {
            minimizeIcon.setVisibility(VISIBLE);
        } else {
            minimizeIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * check if we have set to this roster or not
     */
    public boolean isSameParticipant(ParticipantInfo roster) {
        // An unset item matches any participant, and a null argument matches a current participant
        // whose id is empty.
        if (this.roster == null || ((roster == null) && this.roster.getParticipantId().isEmpty())) {
            return true;
        }

        String rosterId;

        // Otherwise a null argument is treated as an empty id; for example, if the current id is
        // "a", then "" does not equal "a", so the result is false.
        if (roster == null) {
            rosterId = "";
        } else {
            rosterId = roster.getParticipantId();
        }

        return rosterId.equals(this.roster.getParticipantId());
    }

    public void setRoster(ParticipantInfo roster) {
        // A null argument is ignored, so roster and lastRoster keep their values.
        if (roster == null) {
            return;
        }
        // The replaced participant is kept in lastRoster until clearLastRoster or the next
        // setRoster.
        this.lastRoster = this.roster;
        this.roster = roster;

        // The name is refreshed after the assignment, because updateName reads the roster field.
        updateName();

        // When both icons are visible, the item is always marked selected; otherwise the selected
        // state follows the participant's muted flag.
        if (expandIcon != null && expandIcon.getVisibility() == ImageView.VISIBLE &&
                minimizeIcon != null && minimizeIcon.getVisibility() == ImageView.VISIBLE) {
            this.setSelected(true);
        } else {
            this.setSelected(roster.isMuted());
        }
        // A blocked participant shows the progress bar over the surface container.
        this.showProgressingBar(roster.isBlocked());
    }

    public ParticipantInfo getRoster() {
        return roster;
    }

    public ParticipantInfo getLastRoster() {
        return lastRoster;
    }

    public void clearLastRoster() {
        lastRoster = null;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        // Returns null when there is no wrapper, so callers must handle a missing container.
        return (surfaceWrapper != null ? surfaceWrapper.getSurfaceContainer() : null);
    }

    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        // Does nothing if the wrapper or its container is missing.
        if (surfaceWrapper != null && (surfaceWrapper.getSurfaceContainer() != null)) {
            surfaceWrapper.getSurfaceContainer().showProgressBar(bShow);
        }
    }

    @Override
    public void onRenderViewDeattched() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The item width value is passed in place of the incoming width spec; the height spec is
        // passed through unchanged.
        super.onMeasure(getItemViewWidth(), heightMeasureSpec);
    }

    @Override
    public void onRenderViewAttached(ViewGroup attachedView) {
    }
}
