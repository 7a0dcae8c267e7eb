/*
 * Each call to setImageDrawable reads the previous drawable, installs the new one, and then passes
 * the new one (flag true) and the old one (flag false) to setDrawableRecycle. That method descends
 * through nested LayerDrawable layers. On detach the image is set to null, so the outgoing
 * drawable goes through the same walk.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that clears its drawable when detached from the window.
 */
public abstract class RecycleImageView extends AppCompatImageView {
    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the layers of a LayerDrawable recursively.
     */
    private static void setDrawableRecycle(Drawable drawable, boolean forRecycle) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int layers = layerDrawable.getNumberOfLayers();

            for (int i = 0; i < layers; i++) {
                Drawable layer = layerDrawable.getDrawable(i);
                setDrawableRecycle(layer, forRecycle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Be sure to clear the image
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Must be read before super replaces it, because afterwards getDrawable returns the new
        // drawable.
        Drawable oldDrawable = getDrawable();
        super.setImageDrawable(drawable);
        setDrawableRecycle(drawable, true);
        setDrawableRecycle(oldDrawable, false);
    }
}
