package tabcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * A tab of a tab bar, as a radio button of a RadioGroup: its text centred, and a line under it
 * while it is the checked tab.
 */
public class TabBaseButton extends RadioButton {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineHeight;

    public TabBaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Sets up the tab; subclasses call it through and then apply their own colours.
     */
    public void init(AttributeSet attrs, int defStyle) {
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getCurrentTextColor());
        setGravity(android.view.Gravity.CENTER);
    }

    /**
     * The colour of the line under the checked tab.
     */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
        }
    }
}
