/*
 * Shows either a live render view or, when none is attached, a default avatar image, with a
 * centred progress spinner on top. addRenderView replaces any earlier render view, clears the
 * avatar image and notifies the listener. removeRenderView reverses this, restores the avatar and
 * notifies the listener of the detach. onLayout fills the frame with the render view when one is
 * present, otherwise with the avatar, and centres the spinner in a square a quarter of the frame's
 * height, capped at 120 px. setZOrderOnTop changes the SurfaceView children directly inside the
 * render view.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.meetsdk.RenderViewGroup;

public class MXVideoSurfaceContainerView extends FrameLayout {

    private static final String TAG = "MXVideoSurfaceContainerView";

    public interface OnSurfaceContainerViewListener {
        void onRenderViewAttached(ViewGroup renderView);

        void onRenderViewDeattched();
    }

    private ProgressBar progressBar;
    private ImageView avatarView;
    private boolean horizontalFlip = false;
    private RenderViewGroup renderView;
    private OnSurfaceContainerViewListener listener;

    public MXVideoSurfaceContainerView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        avatarView = new ImageView(getContext());
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.gravity = Gravity.CENTER;

        // The avatar is added first, so later children draw over it.
        addView(avatarView);
        avatarView.setLayoutParams(p);

        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setImageResource(R.drawable.video_default_avatar);

        progressBar = new ProgressBar(getContext());
        progressBar.setMinimumHeight(30);
        addView(progressBar);
        LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pp);

        progressBar.setIndeterminate(false);
        progressBar.setVisibility(GONE);
    }

    public void setOnSurfaceContainerViewListener(OnSurfaceContainerViewListener l) {
        listener = l;
    }

    /**
     * Does nothing without a render view. Only direct children that are SurfaceViews are changed,
     * and the same flag sets both on-top and media-overlay ordering.
     */
    public void setZOrderOnTop(boolean bTop) {
        Log.d(TAG, "bTop=" + bTop + " childs=" + this.getChildCount());
        if (renderView == null)
            return;

        if (renderView.getChildCount() > 0) {
            for (int i = 0; i < renderView.getChildCount(); i++) {
                View child = renderView.getChildAt(i);
                if (child instanceof SurfaceView) {
                    SurfaceView sv = (SurfaceView) child;
                    sv.setZOrderOnTop(bTop);
                    sv.setZOrderMediaOverlay(bTop);
                }
            }
        }
    }

    /**
     * Removing and re-adding the spinner makes it the last child, so it draws above a render view
     * that was added after it.
     */
    public void showProgressBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (progressBar != null) {
            if (bShow) {
                removeView(progressBar);
                addView(progressBar);
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * The listener runs only after the new view is in place and the avatar is cleared.
     */
    public void addRenderView(RenderViewGroup renderViewGroup) {
        if (renderView != null) {
            removeView(renderView);
        }
        // Added last, the render view covers the avatar and any spinner until showProgressBar
        // re-adds the spinner.
        addView(renderViewGroup);
        renderView = renderViewGroup;
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        renderView.setLayoutParams(p);

        avatarView.setImageBitmap(null);

        if (listener != null) {
            listener.onRenderViewAttached(renderViewGroup);
        }

        Log.d(TAG, "addRenderView childCnt=" + renderView.getChildCount());
    }

    /**
     * Without a render view this returns early and the listener is not called.
     */
    public void removeRenderView() {
        if (renderView == null)
            return;

        Log.d(TAG, "removeRenderView childs=" + renderView.getChildCount());

        removeView(renderView);
        renderView = null;
        avatarView.setImageResource(R.drawable.video_default_avatar);

        if (listener != null) {
            listener.onRenderViewDeattched();
        }
    }

    public RenderViewGroup getRenderView() {
        return this.renderView;
    }

    /**
     * Sizes the render view to the container's current bounds without waiting for a layout pass.
     */
    public void layoutRenderView() {
        if (renderView != null) {
            renderView.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void setHorizontalFlip(boolean enable) {
        horizontalFlip = enable;

        if (enable)
            Log.d(TAG, "enable horizontal flip");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out in local coordinates, so the origin is always 0,0.
        int L = 0;
        int T = 0;
        int R = right - left;
        int B = bottom - top;

        Log.d(TAG, "onLayout myWidth=" + (R - L));

        if (renderView != null) {
            renderView.layout(L, T, R, B);
        } else {
            avatarView.layout(L, T, R, B);
        }

        // progress bar is a quarter of the height, capped
        final int maxThumbnailSize = 120;
        // Example: a 400x600 frame gives 150, capped to 120, so the spinner spans 140..260
        // horizontally and 240..360 vertically. A frame 200 high gets a 50 px square.
        int thumbnailSize = Math.min((B - T) / 4, maxThumbnailSize);
        L = (R - L - thumbnailSize) / 2;
        R = L + thumbnailSize;
        T = (B - T - thumbnailSize) / 2;
        B = T + thumbnailSize;

        progressBar.layout(L, T, R, B);
    }
}
