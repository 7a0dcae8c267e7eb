/*
 * A thumb item that sizes itself from its video's orientation. Portrait video, where width is less
 * than height, uses the 1-on-1 item and frame sizes and hides the name. Any other video uses the
 * regular sizes and shows it. initViews can run again: it reuses the content frame, surface
 * wrapper and name view, adds each only if it is missing, and resets their layout params, so
 * setVideoSize reruns it whenever the orientation flips. setRoster ignores null and the same
 * participant, then pushes the new dimensions through setVideoSize. The left icon shows as expand
 * only while multiple layout and visible controls are both set.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.roster.RosterNameView;
import roster.ParticipantInfo;

/**
 * This is the video item used to display in the meet page.
 */
public class MXVideoCollapsedView extends MXVideoThumbItem {

    private static final String TAG = "MXVideoCollapsedView";

    public interface OnCollapsedViewListener extends OnVideoThumbItemListener {
        void onVideoClicked(MXVideoThumbItem item);
    }

    /**
     * These start at 0x0, which counts as landscape until setVideoSize stores a real size.
     */
    private int videoWidth, videoHeight;

    /**
     * Several rosters: the expand icon opens the thumbs list; a single roster has nothing to
     * expand to.
     */
    private boolean multipleLayout;
    private boolean controlsVisible = true;

    public MXVideoCollapsedView(Context context) {
        super(context);

    }

    /**
     * Square video counts as landscape.
     */
    private boolean isPortraitVideo() {
        return videoWidth < videoHeight;
    }

    @Override
    protected void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        if (contentFrame == null)
            contentFrame = new FrameLayout(getContext());

        int videoFrameWidth = 0;
        int videoFrameHeight = 0;
        int width = 0, height = 0;

        width = getExpectedWidth();
        height = getExpectedHeight();

        LayoutParams p = new LayoutParams(width, height);

        if (indexOfChild(contentFrame) == -1)
            addView(contentFrame);

        contentFrame.setLayoutParams(p);

        videoFrameWidth = getExpectedVideoFrameWidth();
        videoFrameHeight = getExpectedVideoFrameHeight();
        Log.w(TAG, "initViews, itemWidth = " + width + ", itemHeight = " + height
                + ", videoFrameWidth = " + videoFrameWidth + ", videoFrameHeight = " + videoFrameHeight);
        // The click is forwarded only when the listener implements OnCollapsedViewListener. Any
        // other listener gets nothing.
        if (surfaceWrapper == null) {
            surfaceWrapper = new MXVideoSurfaceWrapperView(getContext(), this);
            surfaceWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w(TAG, "onClick");
                    if (listener instanceof OnCollapsedViewListener) {
                        ((OnCollapsedViewListener) listener).onVideoClicked(MXVideoCollapsedView.this);
                    }
                }
            });
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoFrameWidth, videoFrameHeight);
        // The video frame sits bottom-centred in the content frame, so any extra item height stays
        // above it.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        if (contentFrame.indexOfChild(surfaceWrapper) == -1)
            contentFrame.addView(surfaceWrapper);
        surfaceWrapper.setLayoutParams(params);

        setupMinimizeIcon();
        setupExpandIcon();

        if (nameView == null) {
            nameView = new RosterNameView(getContext());
        }
        FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        if (contentFrame.indexOfChild(nameView) == -1)
            contentFrame.addView(nameView);
        pp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The left margin includes the item margin so the name lines up inside the frame, not at
        // its edge.
        pp.setMargins(ITEM_MARGIN_HORIZONTAL + NAME_MARGIN, 0, 0, NAME_MARGIN);
        nameView.setLayoutParams(pp);
    }

    @Override
    public void setRoster(ParticipantInfo roster) {
        if (roster == null)
            return;

        // For the same participant this returns before setVideoSize, so a later dimension change
        // for them must be applied through setVideoSize directly.
        if (this.roster != null && this.roster.isSameParticipant(roster))
            return;

        super.setRoster(roster);

        setVideoSize(roster.getVideoDimension().width, roster.getVideoDimension().height);
    }

    public int getExpectedWidth() {
        if (isPortraitVideo()) {
            return getItemViewWidth1On1();
        }

        return getItemViewWidth();
    }

    public int getExpectedHeight() {
        if (isPortraitVideo()) {
            return getItemViewHeight1On1();
        }

        return getItemViewHeight();
    }

    public int getExpectedVideoFrameWidth() {
        if (isPortraitVideo()) {
            return getVideoFrameWidth1On1();
        }

        return getVideoFrameWidth();
    }

    public int getExpectedVideoFrameHeight() {
        if (isPortraitVideo()) {
            return getVideoFrameHeight1On1();
        }

        return getVideoFrameHeight();
    }

// Overridden ViewGroup methods

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Name visibility is applied again on every layout pass to follow the current orientation.
        super.onLayout(changed, l, t, r, b);

        if (isPortraitVideo()) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setVisibility(VISIBLE);
        }
    }

    /**
     * The old orientation must be read before the fields are overwritten. Example: going from 0x0
     * to 360x640 flips from landscape to portrait and rebuilds with 1-on-1 sizes. Going from
     * 640x360 to 1280x720 stays landscape and skips the rebuild.
     */
    public void setVideoSize(int width, int height) {
        boolean oldPortraitVideo = false;
        boolean portraitVideo = (width < height);
        if (videoWidth < videoHeight)
            oldPortraitVideo = true;

        videoWidth = width;
        videoHeight = height;

        if (portraitVideo != oldPortraitVideo) {
            initViews();
        }

        if (isPortraitVideo()) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setVisibility(VISIBLE);
        }

    }

    public boolean hasRoster(ParticipantInfo participant) {
        return roster != null && roster.isSameParticipant(participant);
    }

    /**
     * This hides the left icon whether or not controls are visible.
     */
    public void showSingleLayout() {
        multipleLayout = false;
        hideLeftIcon();
    }

    /**
     * With controls hidden, only the flag is recorded; a later setControlsVisible(true) then shows
     * the expand icon.
     */
    public void showMultipleLayout() {
        multipleLayout = true;
        if (controlsVisible) {
            showLeftIconAsExpand();
        }
    }

    /**
     * The minimize and expand icons; the floating window shows the video alone.
     */
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        // In the end the icon is hidden unless visible and multipleLayout are both true.
        showLeftIcon(visible);
        if (visible && multipleLayout) {
            showLeftIconAsExpand();
        } else {
            hideLeftIcon();
        }
    }
}
