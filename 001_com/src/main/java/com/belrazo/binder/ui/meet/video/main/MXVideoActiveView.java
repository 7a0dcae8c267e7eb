/*
 * Shows one participant's video at full size. The video is scaled to fit the view without losing
 * its aspect ratio and is centred in it, with a name overlay at its bottom-left and a switch label
 * and lock icon sharing its top-left corner. setActivRoster clears muted on the previous
 * participant and sets it on the new one, and reports a size change only when the dimensions
 * differ. onVideoSizeChanged stores the size, picks a name colour tier and requests layout, and
 * every later layout pass places each child from that stored size. The locked flag drives the
 * switch label, and tapping the label unlocks the view and notifies the registered listener.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import app.roster.RosterNameView;
import roster.ParticipantInfo;

public class MXVideoActiveView extends FrameLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {

    private static final String TAG = "MXVideoActiveView";

    private ParticipantInfo activeRoster;
    private MXVideoSurfaceWrapperView videoSurface;
    private RosterNameView nameView;
    private TextView switchLabel;
    private ImageButton lockButton;
    private OnSwitchBackToActiveSpeaker switchListener = null;
    private int videoWidth, videoHeight;
    private boolean locked = false;
    private boolean lockShown = false;

    /**
     * Read once, when the class loads, from a dimension resource; it is used as both the left and
     * bottom inset of the name overlay.
     */
    static final int nameMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);

    public MXVideoActiveView(Context context) {
        super(context);

        initViews();
    }

    /**
     * newRoster must be non-null because it is dereferenced. The first roster always reports its
     * size. After that, a size is reported only when the width or height differs, so matching
     * sizes cause no relayout.
     */
    private void updateSizeForRoster(ParticipantInfo oldRoster, ParticipantInfo newRoster) {
        if (oldRoster == null) {
            onVideoSizeChanged(newRoster.getVideoDimension().width, newRoster.getVideoDimension().height);
            return;
        }

        if (oldRoster.getVideoDimension().width != newRoster.getVideoDimension().width ||
            oldRoster.getVideoDimension().height != newRoster.getVideoDimension().height) {
            onVideoSizeChanged(newRoster.getVideoDimension().width, newRoster.getVideoDimension().height);
        }
    }

    private void switchBackToActiveSpeaker() {
        unlockActiveVideo();

        if (switchListener != null) {
            switchListener.onSwitchBackToActiveSpeaker();
        }
    }

    /**
     * Fits the video inside the view and centres it. Example: a 1000x600 view with 640x480 video
     * gives scaleX 1.5625 and scaleY 1.25, so scale 1.25 gives 800x600 at L=100, T=0, R=900,
     * B=600. While no size is known it returns early, which also avoids dividing by zero, and the
     * children keep their previous bounds.
     */
    private void layoutChildren() {
        if (videoWidth == 0 || videoHeight == 0)
            return;

        int width = getWidth();
        int height = getHeight();

        //scale according to the video ratio
        float scale;
        float scaleX = width * 1.0f / videoWidth;
        float scaleY = height * 1.0f / videoHeight;

        if (scaleX <= scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }

        int videoW = (int) (videoWidth * scale);
        int videoH = (int) (videoHeight * scale);

        // center in the view
        int L = (width - videoW) / 2;
        int T = (height - videoH) / 2;
        int R = L + videoW;
        int B = T + videoH;

        videoSurface.layout(L, T, R, B);
        // The name strip is a fixed 400 px wide from the video's left edge and sits nameMargin
        // above the video's bottom edge.
        nameView.layout(L + nameMargin, B - RosterNameView.getNameHeight() - nameMargin, L + 400, B - nameMargin);
        // The switch label and the lock button use the same top-left origin at their measured
        // sizes, so when both are visible they overlap.
        switchLabel.layout(L, T, L + switchLabel.getMeasuredWidth(), T + switchLabel.getMeasuredHeight());
        lockButton.layout(L, T, L + lockButton.getMeasuredWidth(), T + lockButton.getMeasuredHeight());
    }

    protected void initViews() {
        videoSurface = new MXVideoSurfaceWrapperView(getContext(), this);
        addView(videoSurface);

        // These 100x200 params only matter for measuring. onLayout places the surface explicitly
        // from the video size.
        LayoutParams p = new LayoutParams(100, 200, Gravity.CENTER);
        videoSurface.setLayoutParams(p);
        videoSurface.setSurfaceFrameColor(Color.DKGRAY);

        nameView = new RosterNameView(getContext());
        addView(nameView);

        switchLabel = new TextView(getContext());
        switchLabel.setText(R.string.switch_to_active_speaker);
        switchLabel.setLines(1);
        switchLabel.setBackgroundColor(0x55000000);
        switchLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBackToActiveSpeaker();
            }
        });

        // The same params object is shared by the switch label and the lock button.
        LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchLabel.setLayoutParams(pp);

        addView(switchLabel);
        switchLabel.setVisibility(GONE);

        lockButton = new ImageButton(getContext());
        lockButton.setImageResource(R.drawable.video_btn_active_locked);
        // The lock button is an indicator only and does not take taps.
        lockButton.setClickable(false);
        lockButton.setBackgroundColor(Color.TRANSPARENT);
        lockButton.setLayoutParams(pp);

        addView(lockButton);
        lockButton.setVisibility(GONE);
    }

    /**
     * This ignores the given bounds and skips the FrameLayout layout, so child gravity and params
     * never position anything here.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    public void showProgressBar(boolean show) {
        if (videoSurface != null && videoSurface.getSurfaceContainer() != null)
            videoSurface.getSurfaceContainer().showProgressBar(show);
    }

    /**
     * Both null counts as the same. A null active roster with a non-null argument does not.
     * Otherwise the comparison is left to isSameParticipant, which may receive null.
     */
    public boolean isSameRoster(ParticipantInfo roster) {
        if (activeRoster == null && roster == null)
            return true;
        if (activeRoster == null)
            return false;

        return activeRoster.isSameParticipant(roster);
    }

    public static interface OnSwitchBackToActiveSpeaker {
        void onSwitchBackToActiveSpeaker();
    }

    public void setSwitchBackToActiveSpeakerListener(OnSwitchBackToActiveSpeaker l) {
        switchListener = l;
    }

    /**
     * roster must be non-null. The old roster is un-muted and compared before the field is
     * overwritten. The frame goes back to dark gray until a render view attaches.
     */
    public void setActivRoster(ParticipantInfo roster) {
        if (activeRoster != null) {
            activeRoster.setMuted(false);
        }
        updateSizeForRoster(activeRoster, roster);

        activeRoster = roster;
        activeRoster.setMuted(true);

        if (videoSurface != null) {
            videoSurface.setSurfaceFrameColor(Color.DKGRAY);
        }

        if (nameView != null) {
            nameView.updateName(roster.getName(), roster.isPresenter());
        }
    }

    /**
     * Repeated calls are ignored, so the log line and visibility change happen once per state
     * change.
     */
    public void lockActiveVideo() {
        if (locked)
            return;

        Log.d(TAG, "lockActiveVideo");
        locked = true;
        switchLabel.setVisibility(VISIBLE);
    }

    public void unlockActiveVideo() {
        if (!locked)
            return;

        Log.d(TAG, "unlockActiveVideo");
        locked = false;
        switchLabel.setVisibility(GONE);
    }

    public void showLockButton() {
        if (lockShown)
            return;

        lockShown = true;
        lockButton.setVisibility(VISIBLE);
    }

    public void hideLockButton() {
        if (!lockShown)
            return;

        lockShown = false;
        lockButton.setVisibility(GONE);
    }

    public ParticipantInfo getActiveRoster() {
        return activeRoster;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return videoSurface.getSurfaceContainer();
    }


    /**
     * Name colour tier example: 640x360 gives 2; 480x270 gives 1; 320x180 gives 1, because its
     * width is not below 320; 240x180 gives 0.
     */
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        Log.w(TAG, "onVideoSizeChanged width=" + width + " height=" + height);

        if (nameView != null) {
            int quality = 0;
            if (videoWidth >= 640 || videoHeight >= 600)
                quality = 2;
            else if (videoWidth < 320 && videoHeight < 300)
                quality = 0;
            else
                quality = 1;

            nameView.updateNameColor(quality);
        }

        // The layout pass this triggers runs onLayout, which resizes the surface to the new ratio.
        requestLayout();
    }

    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
        Log.d(TAG, "onRenderViewAttached");
        // A white frame marks live video. setActivRoster resets it to dark gray.
        videoSurface.setSurfaceFrameColor(Color.WHITE);
    }

    @Override
    public void onRenderViewDeattched() {
        Log.d(TAG, "onRenderViewDeattched");
    }
}
