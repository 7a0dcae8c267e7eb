/*
 * Draws a bitmap clipped to a rounded rectangle or an oval, with an optional stroked border whose
 * color follows the drawable state. The bitmap feeds a clamped BitmapShader on the fill paint.
 * Whenever the bounds, scale type or border width change, updateLayout recomputes two rects and
 * the shader's local matrix, and draw only paints those rects. The rects are derived from
 * viewBounds, which onBoundsChange fills, so bounds must be set before the drawable is drawn. The
 * static helpers turn an arbitrary Drawable into a bitmap and wrap it, layer by layer for
 * transitions.
 */
package app.avatar;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;

public class RoundedBitmapDrawable extends Drawable {
    private static final String TAG = "e";
    /**
     * Radius of the outer border shape. When there is a border, the fill uses this value minus the
     * border width. It is read only in draw, so changing it needs no layout pass.
     */
    private float cornerRadius;
    private float borderWidth;
    /**
     * The bitmap's own pixel area, used as the source rect for every matrix mapping in
     * updateLayout.
     */
    private final RectF bitmapRect = new RectF();
    private final RectF viewBounds = new RectF();
    /**
     * Outer shape where the border stroke is drawn. After layout it is inset by half the border
     * width.
     */
    private final RectF imageRect = new RectF();
    /**
     * Inner shape filled with the bitmap. It sits one border width inside the image area, so the
     * fill and the border do not overlap.
     */
    private final RectF borderRect = new RectF();
    private final BitmapShader shader;
    private final Paint fillPaint;
    private final Paint borderPaint;
    private final int bitmapWidth;
    private final int bitmapHeight;
    private ColorStateList borderColor;
    private boolean oval = false;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
    /**
     * Maps bitmap pixels into the drawable's area. It is recomputed in updateLayout and handed
     * only to the shader, so the canvas transform is left as it is.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final WeakReference taskRef = null;

    /**
     * The bitmap must be non-null because its size is read at once. A null borderColor becomes
     * opaque black. The shader matrix stays identity until bounds arrive.
     */
    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean isOval) {
        this.borderWidth = (float) borderWidth;
        if(borderColor == null) {
            borderColor = ColorStateList.valueOf(Color.BLACK);
        }

        this.borderColor = borderColor;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.bitmapRect.set(0.0F, 0.0F, (float)this.bitmapWidth, (float)this.bitmapHeight);
        this.cornerRadius = cornerRadius;
        this.oval = isOval;
        // CLAMP repeats the edge pixels wherever the mapped bitmap is smaller than the shape, for
        // example in CENTER with a small bitmap.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.shader.setLocalMatrix(this.shaderMatrix);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setShader(this.shader);
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        // getState() here is the drawable's state at construction; later changes arrive through
        // onStateChange.
        this.borderPaint.setColor(this.borderColor.getColorForState(this.getState(), Color.BLACK));
        // The stroke is centered on imageRect's edge, which is why updateLayout insets imageRect
        // by half this width.
        this.borderPaint.setStrokeWidth(borderWidth);
    }

    // Recomputes the drawn rects and the shader matrix for the current bounds and scale type.
    private void updateLayout() {
        this.imageRect.set(this.viewBounds);
        this.borderRect.set(this.borderWidth, this.borderWidth, this.imageRect.width() - this.borderWidth, this.imageRect.height() - this.borderWidth);
        switch (this.mScaleType) {
            // This case covers the scale types without their own case, such as FIT_XY and MATRIX.
            // The bitmap is stretched to the inner rect, ignoring its aspect ratio.
            default:
                this.imageRect.set(this.viewBounds);
                this.borderRect.set(0.0F + this.borderWidth, 0.0F + this.borderWidth, this.imageRect.width() - this.borderWidth, this.imageRect.height() - this.borderWidth);
                this.shaderMatrix.set(null);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.borderRect, Matrix.ScaleToFit.FILL);
                break;
            case CENTER_CROP:
                this.imageRect.set(this.viewBounds);
                this.borderRect.set(this.borderWidth, this.borderWidth, this.imageRect.width() - this.borderWidth, this.imageRect.height() - this.borderWidth);
                this.shaderMatrix.set(null);
                float dx = 0.0F;
                float dy = 0.0F;
                float scale;
                // CENTER_CROP scales by the larger factor so the bitmap covers the inner rect,
                // then centers the overflow. Example with a 50x25 bitmap, 100x100 bounds and no
                // border: 50*100 > 100*25, so scale = 100/25 = 4. The scaled width of 200 gives dx
                // = (100-200)*0.5 = -50, and the (int)(dx + 0.5) cast makes the shift -49.
                if((float)this.bitmapWidth * this.borderRect.height() > this.borderRect.width() * (float)this.bitmapHeight) {
                    scale = this.borderRect.height() / (float)this.bitmapHeight;
                    dx = (this.borderRect.width() - (float)this.bitmapWidth * scale) * 0.5F;
                } else {
                    scale = this.borderRect.width() / (float)this.bitmapWidth;
                    dy = (this.borderRect.height() - (float)this.bitmapHeight * scale) * 0.5F;
                }

                this.shaderMatrix.setScale(scale, scale);
                // Adding the border width moves the picture from the view origin to the inner
                // rect's corner.
                this.shaderMatrix.postTranslate((int)(dx + 0.5F) + this.borderWidth, (int)(dy + 0.5F) + this.borderWidth);
                break;
            // FIT_CENTER, FIT_START and FIT_END first map the bitmap into the bounds with the
            // matching ScaleToFit to find the fitted image rect. They then place the border inside
            // that rect and remap the bitmap to fill what remains, so the border hugs the picture
            // rather than the view.
            case FIT_CENTER:
                this.imageRect.set(this.bitmapRect);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.CENTER);
                this.shaderMatrix.mapRect(this.imageRect);
                this.borderRect.set(this.imageRect.left + this.borderWidth, this.imageRect.top + this.borderWidth, this.imageRect.right - this.borderWidth, this.imageRect.bottom - this.borderWidth);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.borderRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                this.imageRect.set(this.bitmapRect);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.START);
                this.shaderMatrix.mapRect(this.imageRect);
                this.borderRect.set(this.imageRect.left + this.borderWidth, this.imageRect.top + this.borderWidth, this.imageRect.right - this.borderWidth, this.imageRect.bottom - this.borderWidth);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.borderRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_END:
                this.imageRect.set(this.bitmapRect);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.END);
                this.shaderMatrix.mapRect(this.imageRect);
                this.borderRect.set(this.imageRect.left + this.borderWidth, this.imageRect.top + this.borderWidth, this.imageRect.right - this.borderWidth, this.imageRect.bottom - this.borderWidth);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.borderRect, Matrix.ScaleToFit.FILL);
                break;
            case CENTER_INSIDE:
                this.shaderMatrix.set(null);
                float scale1;
                // CENTER_INSIDE only shrinks: a bitmap that fits keeps scale 1, otherwise the
                // smaller ratio is used. Example: a 400x200 bitmap in 100x100 gives scale
                // min(0.25, 0.5) = 0.25 and a size of 100x50. Then dx = (int)(0 + 0.5) = 0 and dy
                // = (int)(25 + 0.5) = 25, so imageRect becomes (0, 25, 100, 75).
                if((float)this.bitmapWidth > this.viewBounds.width() || (float)this.bitmapHeight > this.viewBounds.height()) {
                    scale1 = Math.min(this.viewBounds.width() / (float)this.bitmapWidth, this.viewBounds.height() / (float)this.bitmapHeight);
                } else {
                    scale1 = 1.0F;
                }

                float dx1 = (float)((int)((this.viewBounds.width() - (float)this.bitmapWidth * scale1) * 0.5F + 0.5F));
                float dy1 = (float)((int)((this.viewBounds.height() - (float)this.bitmapHeight * scale1) * 0.5F + 0.5F));
                this.shaderMatrix.setScale(scale1, scale1);
                this.shaderMatrix.postTranslate(dx1, dy1);
                this.imageRect.set(this.bitmapRect);
                this.shaderMatrix.mapRect(this.imageRect);
                this.borderRect.set(this.imageRect.left + this.borderWidth, this.imageRect.top + this.borderWidth, this.imageRect.right - this.borderWidth, this.imageRect.bottom - this.borderWidth);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.borderRect, Matrix.ScaleToFit.FILL);
                break;
            // CENTER translates without scaling and rounds the offset to whole pixels. A bitmap
            // larger than the inner rect is cut off by the shape; a smaller one is padded with its
            // clamped edge pixels.
            case CENTER:
                this.imageRect.set(this.viewBounds);
                this.borderRect.set(this.borderWidth, this.borderWidth, this.imageRect.width() - this.borderWidth, this.imageRect.height() - this.borderWidth);
                this.shaderMatrix.set(null);
                this.shaderMatrix.setTranslate((float)((int)((this.borderRect.width() - (float)this.bitmapWidth) * 0.5F + 0.5F)) + this.borderRect.left, (float)((int)((this.borderRect.height() - (float)this.bitmapHeight) * 0.5F + 0.5F)) + this.borderRect.top);
        }

        // Example: a border of 4 on a rect 100 wide moves the edges from 0 and 100 to 2 and 98, so
        // the centered 4-pixel stroke spans exactly 0 to 100.
        this.imageRect.inset(this.borderWidth / 2.0F, this.borderWidth / 2.0F);
        this.shader.setLocalMatrix(this.shaderMatrix);
    }

    /**
     * A BitmapDrawable returns its own bitmap, so the result may be shared with the caller. Any
     * other drawable is rendered once into an ARGB_8888 bitmap at its intrinsic size. A drawable
     * without a positive intrinsic width and height, such as one reporting -1, yields null.
     * Rendering also resets the given drawable's bounds to that size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            Bitmap bitmap = null;
            if(intrinsicWidth > 0 && intrinsicHeight > 0) {
                bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            return bitmap;
        }
    }

    /**
     * null and StateListDrawable come back unchanged. For a TransitionDrawable each layer is
     * wrapped separately into a new TransitionDrawable; ColorDrawable layers and layers that give
     * no bitmap are kept as they are. Any other drawable is converted and wrapped, or returned
     * unchanged with a warning if conversion yields null.
     */
    public static Drawable wrapDrawable(Drawable drawable, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean isOval) {
        if(drawable instanceof StateListDrawable) {
            return drawable;
        } else if(drawable == null) {
            return drawable;
        } else {
            if(drawable instanceof TransitionDrawable) {
                TransitionDrawable bitmap = (TransitionDrawable)drawable;
                int i = bitmap.getNumberOfLayers();
                Drawable[] drawables = new Drawable[i];

                for(int index = 0; index < i; ++index) {
                    Drawable layer = bitmap.getDrawable(index);
                    if(layer instanceof ColorDrawable) {
                        drawables[index] = layer;
                    } else {
                        Bitmap layerBitmap = drawableToBitmap(layer);
                        drawables[index] = layerBitmap != null ? new RoundedBitmapDrawable(layerBitmap, cornerRadius, borderWidth, borderColor, isOval) : layer;
                    }
                }

                return new TransitionDrawable(drawables);
            } else {
                Bitmap bitmap1 = drawableToBitmap(drawable);
                if(bitmap1 != null) {
                    return new RoundedBitmapDrawable(bitmap1, cornerRadius, borderWidth, borderColor, isOval);
                }
                Log.w(TAG, "Failed to create bitmap from drawable!");
                return drawable;
            }
        }
    }

    public boolean isStateful() {
        return this.borderColor.isStateful();
    }

    protected boolean onStateChange(int[] state) {
        // Returning true tells the framework the appearance changed so it redraws; an unchanged
        // color defers to the base class. A state with no entry in the list maps to color 0.
        int newColor = this.borderColor.getColorForState(state, 0);
        if(this.borderPaint.getColor() != newColor) {
            this.borderPaint.setColor(newColor);
            return true;
        } else {
            return super.onStateChange(state);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // A null scale type falls back to FIT_XY, and layout reruns only when the type actually
        // changes.
        if(scaleType == null) {
            scaleType = ImageView.ScaleType.FIT_XY;
        }

        if(this.mScaleType != scaleType) {
            this.mScaleType = scaleType;
            this.updateLayout();
        }

    }

    public ImageView.ScaleType getScaleType() {
        return this.mScaleType;
    }

    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.viewBounds.set(bounds);
        this.updateLayout();
    }

    public void draw(Canvas canvas) {
        // The border is painted first, then the fill inside it. With a border, the fill's radius
        // is cornerRadius minus borderWidth, floored at 0, so the curves stay parallel: a radius
        // of 10 with a border of 4 gives an inner radius of 6.
        if(this.oval) {
            if(this.borderWidth > 0.0F) {
                canvas.drawOval(this.imageRect, this.borderPaint);
                canvas.drawOval(this.borderRect, this.fillPaint);
            } else {
                canvas.drawOval(this.borderRect, this.fillPaint);
            }
        } else if(this.borderWidth > 0.0F) {
            canvas.drawRoundRect(this.imageRect, this.cornerRadius, this.cornerRadius, this.borderPaint);
            canvas.drawRoundRect(this.borderRect, Math.max(this.cornerRadius - this.borderWidth, 0.0F), Math.max(this.cornerRadius - this.borderWidth, 0.0F), this.fillPaint);
        } else {
            canvas.drawRoundRect(this.borderRect, this.cornerRadius, this.cornerRadius, this.fillPaint);
        }

    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the corners and the oval leave transparent
        // pixels.
        return -3;
    }

    public void setAlpha(int alpha) {
        // Alpha and the color filter affect only the bitmap fill; the border paint keeps its own
        // color.
        this.fillPaint.setAlpha(alpha);
        this.invalidateSelf();
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.fillPaint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    public int getIntrinsicWidth() {
        return this.bitmapWidth;
    }

    public int getIntrinsicHeight() {
        return this.bitmapHeight;
    }

    public AsyncTask getTask() {
        return this.taskRef == null?null:(AsyncTask)this.taskRef.get();
    }

    public void setCornerRadius(float cornerRadius) {
        // No layout pass or redraw is triggered here, so the new radius shows at the next draw.
        this.cornerRadius = cornerRadius;
    }

    public void setBorderWidth(int borderWidth) {
        // Both rects depend on the border width, hence the layout pass.
        this.borderWidth = (float)borderWidth;
        this.borderPaint.setStrokeWidth(this.borderWidth);
        this.updateLayout();
    }

    public void setBorderColor(ColorStateList borderColor) {
        if(borderColor == null) {
            // Here null becomes color 0, not the black the constructor uses.
            borderColor = ColorStateList.valueOf(0);
        }

        this.borderColor = borderColor;
        this.borderPaint.setColor(this.borderColor.getColorForState(this.getState(), Color.BLACK));
    }

    public void setOval(boolean oval) {
        // Like setCornerRadius, this takes effect at the next draw.
        this.oval = oval;
    }
}
