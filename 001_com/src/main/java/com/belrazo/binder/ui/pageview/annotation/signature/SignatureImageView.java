/*
 * Image view whose height is capped at half its width; for example, 600px wide with 400px offered
 * measures 600x300, while 600 wide with 200 offered stays 600x200.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SignatureImageView extends AppCompatImageView {

    public SignatureImageView(Context context) {
        super(context);
    }

    public SignatureImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, without their modes, and super.onMeasure is skipped, so
        // the drawable's own size never affects the result.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // cap the height at half of the width
        if ((int) (parentWidth * 0.5f) < parentHeight)
            parentHeight = (int) (parentWidth * 0.5f);

        setMeasuredDimension(parentWidth, parentHeight);
    }
}
