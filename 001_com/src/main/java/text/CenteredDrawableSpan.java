/*
 * Image span that loads a drawable resource scaled to a given height while keeping its aspect
 * ratio. When baseline alignment is chosen, it draws the image vertically centered within the
 * line. The loaded drawable is kept in a field and is also reached through a weak reference while
 * drawing.
 */
package text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

class CenteredDrawableSpan extends DynamicDrawableSpan {
    private final Context context;
    private int drawHeight;
    private int drawWidth;
    private final int drawableRes;
    private final int height;
    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;
    private final int containerHeight;
    private int verticalOffset;

    public CenteredDrawableSpan(Context context, int drawableRes, int height,int verticalAlignment,
                                int containerHeight) {
        super(verticalAlignment);

        this.context = context;
        this.drawableRes = drawableRes;
        this.height = height;
        this.drawHeight = height;
        this.drawWidth = height;
        this.containerHeight = containerHeight;
    }
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = this.drawableRef;
        Drawable d = null;

        // Reloads when no reference exists yet or the reference was cleared; getDrawable returns
        // the stored field once it has loaded.
        if (wr == null || (d = wr.get()) == null) {
            d = getDrawable();
            this.drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public Drawable getDrawable() {
        if(drawable == null){
            try {
                drawable = context.getResources().getDrawable(drawableRes);
                drawHeight = height;
                // Width keeps the aspect ratio: height 20 with intrinsic size 40x20 gives width
                // 40. The bounds are shifted down by half the spare container height, so container
                // 30 gives offset 5.
                drawWidth = (drawHeight * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
                verticalOffset = (containerHeight - drawHeight) / 2;
                drawable.setBounds(0, verticalOffset, drawWidth, verticalOffset+drawHeight);

            } catch (Exception e) {
            }
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        int dy = bottom - b.getBounds().bottom;
        // Centers the image between top and bottom and subtracts the offset already in the bounds.
        // With top 0, bottom 40, height 20 and offset 5, dy is 5, so the image spans 10 to 30.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            //CENTER_VERTICAL
            dy = top + (bottom - top) / 2
                    - (b.getBounds().bottom - b.getBounds().top) / 2 - verticalOffset;
        }

        canvas.translate(x, dy);
        b.draw(canvas);
        canvas.restore();
    }
}
