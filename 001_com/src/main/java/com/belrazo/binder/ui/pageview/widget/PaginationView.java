package com.belrazo.binder.ui.pageview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "page x of y" label of the page viewer. It can be tapped to open the page group unless
 * made unavailable; set dirty, it carries a dot that tells the page group can be opened.
 */
@SuppressLint("AppCompatCustomView")
public class PaginationView extends TextView {

    private boolean available = true;
    private boolean dirty = false;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaginationView(Context context) {
        this(context, null);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An unavailable label is shown dimmed and ignores taps.
     */
    public void setAvailable(boolean available) {
        this.available = available;
        setEnabled(available);
        setClickable(available);
        setAlpha(available ? 1f : 0.5f);
    }

    public boolean isAvailable() {
        return available;
    }

    public void setDirty(boolean dirty) {
        if (this.dirty != dirty) {
            this.dirty = dirty;
            invalidate();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dirty) {
            float r = Math.max(3f, getTextSize() / 6f);
            dotPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() - getPaddingRight() - r, getPaddingTop() + r, r, dotPaint);
        }
    }
}
