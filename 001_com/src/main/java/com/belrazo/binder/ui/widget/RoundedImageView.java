/*
 * An ImageView that wraps its image, and optionally its background, in RoundedBitmapDrawable so
 * they are drawn with a corner radius or as an oval, with a border whose color can follow view
 * state. Settings are kept in fields and pushed to whichever wrapped drawables exist, through
 * applyDrawableParams or the individual setters. Any non-matrix scale type is given to ImageView
 * as FIT_XY, while the requested type goes to the wrapped drawables and is what getScaleType
 * reports. The background is rounded only while roundBackground is true.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.binder.R;

import app.avatar.RoundedBitmapDrawable;

/**
 * Similar to a {@link ImageView} but crops content into a rounded shape. Also supports
 * borders and selector states.
 *
 */
public class RoundedImageView extends RecycleImageView {
    /**
     * Indexed by the integer value of android:scaleType, whose enum order this array follows.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };
    private boolean roundBackground = false;
    private boolean oval = false;

    private int cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors;

    private ScaleType scaleType;

    /**
     * The image as handed to ImageView, normally the wrapped drawable; kept so later setters can
     * update it in place.
     */
    private Drawable imageDrawable;
    /**
     * The background as handed to the superclass; wrapped only while roundBackground is on.
     */
    private Drawable backgroundDrawable;

    public RoundedImageView(Context context) {
        super(context);
        this.cornerRadius = 0;
        this.borderWidth = 0;
        this.borderColors = ColorStateList.valueOf(Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public RoundedImageView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The superclass constructor may already have called the overrides below for the image,
        // background or scale type while radius, border and oval were still at their defaults.
        // That is why the steps after reading the attributes apply them again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // -1 means the attribute is absent, and the current scale type is kept, or FIT_CENTER if
        // none is set.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else if (scaleType == null) {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // don't allow negative values for radius and border
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }

        if (borderWidth < 0) {
            borderWidth = 0;
        }

        // Null when the attribute is absent, in which case black is used.
        borderColors = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);

        if (imageDrawable instanceof RoundedBitmapDrawable) {
            applyDrawableParams((RoundedBitmapDrawable) imageDrawable);
        }

        if (roundBackground) {
            // A background stored before roundBackground was read is still unwrapped, so it is
            // passed through setBackgroundDrawable again to wrap it.
            if (!(backgroundDrawable instanceof RoundedBitmapDrawable)) {
                setBackgroundDrawable(backgroundDrawable);
            }
            if (backgroundDrawable instanceof RoundedBitmapDrawable) {
                applyDrawableParams((RoundedBitmapDrawable) backgroundDrawable);
            }
        }

        a.recycle();
    }

    /**
     * Also sets the scale type, which neither wrapDrawable nor the RoundedBitmapDrawable
     * constructor receives.
     */
    private void applyDrawableParams(final RoundedBitmapDrawable d) {
        d.setScaleType(scaleType);
        d.setCornerRadius(cornerRadius);
        d.setBorderWidth(borderWidth);
        d.setBorderColor(borderColors);
        d.setOval(oval);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws after a state change so a border from a state-dependent ColorStateList shows the
        // matching color.
        invalidate();
    }

    @Override
    public void setScaleType(final ScaleType scaleType) {
        // Setting the same type again returns early, with no relayout or redraw.
        if (this.scaleType == scaleType) {
            return;
        }
        this.scaleType = scaleType;

        // ImageView itself gets FIT_XY for every non-matrix type, so the drawable is given the
        // full view bounds. MATRIX is passed through unchanged.
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                super.setScaleType(ScaleType.FIT_XY);
                break;
            default:
                super.setScaleType(scaleType);
                break;
        }

        // The requested type reaches the wrapped drawables here.
        if (imageDrawable instanceof RoundedBitmapDrawable && ((RoundedBitmapDrawable) imageDrawable).getScaleType() != scaleType) {
            ((RoundedBitmapDrawable) imageDrawable).setScaleType(scaleType);
        }
        if (backgroundDrawable instanceof RoundedBitmapDrawable && ((RoundedBitmapDrawable) backgroundDrawable).getScaleType() != scaleType) {
            ((RoundedBitmapDrawable) backgroundDrawable).setScaleType(scaleType);
        }

        setWillNotCacheDrawing(true);
        requestLayout();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        if (drawable != null) {
            // wrapDrawable returns a plain Drawable, so the parameters are applied only when the
            // result is a RoundedBitmapDrawable.
            imageDrawable = RoundedBitmapDrawable.wrapDrawable(drawable, cornerRadius, borderWidth, borderColors, oval);
            if (imageDrawable instanceof RoundedBitmapDrawable) {
                applyDrawableParams((RoundedBitmapDrawable) imageDrawable);
            }
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            imageDrawable = new RoundedBitmapDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval);
            if (imageDrawable instanceof RoundedBitmapDrawable) {
                applyDrawableParams((RoundedBitmapDrawable) imageDrawable);
            }
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // Without roundBackground, the background is stored and set unchanged.
        if (roundBackground && background != null) {
            backgroundDrawable = RoundedBitmapDrawable.wrapDrawable(background, cornerRadius, borderWidth, borderColors, oval);
            if (backgroundDrawable instanceof RoundedBitmapDrawable) {
                applyDrawableParams((RoundedBitmapDrawable) backgroundDrawable);
            }
        } else {
            backgroundDrawable = background;
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        // Returns only the default color; the state-specific colors come from getBorderColors.
        return borderColors.getDefaultColor();
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setCornerRadius(final int radius) {
        if (cornerRadius == radius) {
            return;
        }
        cornerRadius = radius;
        if (imageDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) imageDrawable).setCornerRadius(radius);
        }
        // The background is updated only while rounding is on.
        if (roundBackground && backgroundDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) backgroundDrawable).setCornerRadius(radius);
        }
    }

    public void setBorderWidth(final int width) {
        if (borderWidth == width) {
            return;
        }
        borderWidth = width;
        if (imageDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) imageDrawable).setBorderWidth(width);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) backgroundDrawable).setBorderWidth(width);
        }
        invalidate();
    }

    public void setBorderColor(final int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    public void setBorderColors(final ColorStateList colors) {
        // A null argument is not equal to the current list, so it passes this check and is
        // replaced by black.
        if (borderColors.equals(colors)) {
            return;
        }
        borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
        if (imageDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) imageDrawable).setBorderColor(borderColors);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) backgroundDrawable).setBorderColor(borderColors);
        }

        // The color shows only when a border is drawn, so there is no redraw otherwise.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public void setOval(final boolean oval) {
        // There is no early return, so the value is always pushed to the drawables and a redraw
        // follows.
        this.oval = oval;
        if (imageDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) imageDrawable).setOval(oval);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) backgroundDrawable).setOval(oval);
        }
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // The drawable loaded by ImageView is fed back through setImageDrawable so it is wrapped
        // with the current settings.
        setImageDrawable(getDrawable());
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) {
            return;
        }

        this.roundBackground = roundBackground;

        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedBitmapDrawable) {
                applyDrawableParams((RoundedBitmapDrawable) backgroundDrawable);
            } else {
                // Wraps a plain background with the current settings.
                setBackgroundDrawable(backgroundDrawable);
            }
        } else {
            // Turning rounding off keeps the wrapped background but sets its border and radius to
            // 0 rather than unwrapping it.
            if (backgroundDrawable instanceof RoundedBitmapDrawable) {
                ((RoundedBitmapDrawable) backgroundDrawable).setBorderWidth(0);
                ((RoundedBitmapDrawable) backgroundDrawable).setCornerRadius(0);
            }
        }

        invalidate();
    }
}
