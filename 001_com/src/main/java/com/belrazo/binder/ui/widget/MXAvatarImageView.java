/*
 * Shows a person's avatar with a small presence indicator over its bottom-right corner.
 * Construction adds two children to this FrameLayout: an AvatarView for the picture and an
 * indicator ImageView that starts hidden. The indicator is added second, so it draws on top. The
 * load methods choose between a url, a resource, raw bytes or a text drawable made from the name,
 * and hand the request to MXImageLoader or Glide. onMeasure sizes the avatar as a square and then
 * calls layoutIndicator, which subclasses override to place the indicator their own way.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.MXImageLoader;

import app.avatar.RectTextDrawable;

public class MXAvatarImageView extends FrameLayout {

    private int shapeType = 0;

    private AvatarView avatarImage = null;

    protected ImageView indicatorImage = null;

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * The indicator gets the online presence drawable up front, so setIndicatorVisible needs no
     * further setup to show it.
     */
    private void initViews(Context context, AttributeSet attrs) {
        avatarImage = new AvatarView(context, attrs);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.addView(avatarImage, params);

        indicatorImage = new ImageView(context);
        indicatorImage.setVisibility(View.GONE);
        setIndicatorImageResource(R.drawable.presence_indicator_online);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        super.addView(indicatorImage, params2);
    }

    /**
     * Fallback order: a url loads with the name text as placeholder. With no url, the default
     * resource is used when name is empty (no image when noDefaultImage is set), otherwise the
     * text drawable.
     */
    private void loadAvatar(String url, String name, int defaultResId, boolean noDefaultImage) {
        if (!TextUtils.isEmpty(url)) {
            MXImageLoader.loadAvatar(avatarImage, new RectTextDrawable(name), url);
        } else {
            if (TextUtils.isEmpty(name)) {
                if (noDefaultImage) {
                    Glide.with(avatarImage.getContext()).clear(avatarImage);
                    avatarImage.setImageDrawable(null);
                } else {
                    MXImageLoader.loadAvatar(avatarImage, defaultResId, null);
                }
            } else {
                MXImageLoader.loadAvatar(avatarImage, new RectTextDrawable(name), null);
            }
        }

        // Made visible after every branch, including the cleared one where the drawable is null.
        avatarImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width loses twice the left padding and height twice the top padding. With a 100 x 80
        // measure and padding 5, width is 90, height is 70, and the avatar is measured at exactly
        // 70 x 70.
        int width = this.getMeasuredWidth() - this.getPaddingLeft() * 2;
        int height = this.getMeasuredHeight() - this.getPaddingTop() * 2;
        int size = width;
        // A zero height leaves the square at the full padded width.
        if (height != 0)
            size = Math.min(width, height);

        avatarImage.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));


        // Runs after the avatar is measured, so the indicator is sized from this view's final
        // measured dimensions.
        layoutIndicator();
    }

    /**
     * Sizes the indicator from the smaller measured side and sets its bottom and right margins by
     * mutating its existing layout params.
     */
    protected void layoutIndicator() {
        int size = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());

        if (indicatorImage != null) {
            // indicator size is derived from the full avatar size, margins from the radius
            final int drawableSize = (int) (size * 0.5f - size * 0.4f * Math.sin(Math.PI / 4));
            // From here on, size holds the radius, which the margins below use.
            size = size / 2;

            FrameLayout.LayoutParams indicatorLayout = (FrameLayout.LayoutParams) indicatorImage
                    .getLayoutParams();
            indicatorLayout.width = drawableSize;
            indicatorLayout.height = drawableSize;
            indicatorImage.measure(MeasureSpec.makeMeasureSpec(drawableSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(drawableSize, MeasureSpec.EXACTLY));

            int marginHalf = indicatorImage.getMeasuredWidth() / 2;
            // The margins put the indicator's centre on the circle at 45°. For radius 50: 50 - 35
            // = 15 px, minus half the indicator's measured width.
            indicatorLayout.setMargins(0, 0, size - (int) (size * Math.cos(Math.PI / 4)) - marginHalf,
                    size - (int) (size * Math.sin(Math.PI / 4)) - marginHalf);
        }
    }

    public void setBorderWidth(int borderWidth) {
    }

    public void setCornerRadius(int cornerRadius) {
    }

    public void setShapeType(int type) {

        // Only a real change of type re-measures this view, using its current measured size as
        // exact specs.
        boolean needRelayout = this.shapeType != type;
        this.shapeType = type;
        if (needRelayout) {
            int with = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();
            super.measure(MeasureSpec.makeMeasureSpec(with, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

    }

    public void setIndicatorImageResource(int resId) {
        indicatorImage.setImageResource(resId);
    }

    public void setIndicatorColorFilter(ColorFilter colorFilter) {
        indicatorImage.setColorFilter(colorFilter);
    }

    /**
     * load the avatar.
     *
     * @param url  the url of this image.
     * @param name the name of this person, shown as placeholder; if url and name are both
     *             empty, the default avatar is shown.
     */
    public void loadAvatar(String url, String name) {
        loadAvatar(url, name, false);
    }

    /**
     * load the avatar.
     *
     * @param url  the url of this image.
     * @param name the name of this person, shown as placeholder; if url and name are both
     *             empty, the default avatar is shown unless noDefaultImage is set.
     */
    public void loadAvatar(String url, String name, boolean noDefaultImage) {
        loadAvatar(url, name, R.drawable.user_default_avatar, noDefaultImage);
    }

    /**
     * Takes the same path as loadAvatar with the same default resource.
     */
    public void loadDefaultAvatar(String url, String name) {
        loadDefaultAvatar(url, name, false);
    }

    public void loadDefaultAvatar(String url, String name, boolean noDefaultImage) {
        loadAvatar(url, name, R.drawable.user_default_avatar, noDefaultImage);
    }

    public void setAvatarPictureResource(int resId) {
        loadAvatarResource(resId, null);
    }

    /**
     * An empty name passes no placeholder; otherwise the name's text drawable is shown while resId
     * loads.
     */
    public void loadAvatarResource(int resId, String name) {
        if (TextUtils.isEmpty(name)) {
            MXImageLoader.loadAvatar(avatarImage, null, resId);
        } else {
            MXImageLoader.loadAvatar(avatarImage, new RectTextDrawable(name), resId);
        }

        avatarImage.setVisibility(View.VISIBLE);
    }

    /**
     * An empty uri loads nothing and leaves the current image, but the avatar is still made
     * visible.
     */
    public void setAvatarPicture(String uri) {
        if (!TextUtils.isEmpty(uri) && avatarImage != null) {
            MXImageLoader.loadAvatar(avatarImage, null, uri);
        }

        avatarImage.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the raw bytes through Glide at a 360 x 360 target with the disk cache strategy set
     * to none, so these bytes are not stored in Glide's disk cache. The name's text drawable shows
     * until the image is ready.
     */
    public void loadImageBytes(byte[] data, String name) {
        if (avatarImage != null) {
            Glide.with(avatarImage.getContext())
                    .load(data)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .override(360, 360)
                            .placeholder(new RectTextDrawable(name)))
                    .into(avatarImage);
        }
    }

    /**
     * Only toggles visibility; the indicator's drawable and position are set elsewhere.
     */
    public void setIndicatorVisible(boolean visible) {
        if (indicatorImage != null)
            indicatorImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onAvatarSizeChanged(int w, int h) {
    }

}
