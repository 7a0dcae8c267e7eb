package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for {@code mehdi.sakout.fancybuttons.FancyButton} (not served by any registry): a
 * clickable round-cornered button that shows an icon. Only the members the program calls.
 */
public class FancyButton extends LinearLayout {
    private final ImageView iconView;
    private final GradientDrawable background = new GradientDrawable();

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        background.setCornerRadius(1000f);
        setBackground(background);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the drawable as the button's icon. */
    public void setIconResource(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    /** Shows the drawable as the button's icon. */
    public void setIconResource(android.graphics.drawable.Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /** Fills the button's round background with the colour. */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        // A background set in the layout gives way to the round one.
        if (getBackground() != background) {
            setBackground(background);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
