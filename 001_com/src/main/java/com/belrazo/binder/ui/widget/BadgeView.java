/*
 * Shows a count as bold white text on a rounded background in the danger color. Because setText is
 * overridden, every text change, including setBadgeCount, hides the view when hide-on-null is set
 * and the text is empty or "0", and shows it otherwise. getBadgeCount parses the text back into a
 * number.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

public class BadgeView extends AppCompatTextView {
    /**
     * Set to true by initView, so a new badge starts hidden with count 0.
     */
    private boolean hideOnNull;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        hideOnNull = true;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dpToPx(5), dpToPx(1), dpToPx(5), dpToPx(1));
        setBadgeBackground(9, ApplicationDelegate.getColor(R.color.mxColorDanger));
        setGravity(Gravity.CENTER);
        setHideOnNull(true);
        setBadgeCount(0);
    }

    private int dpToPx(float px) {
        Context context = this.getContext();
        // Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75 + 0.5 = 14.25, which gives
        // 14.
        return (int)(px * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Set badgeview background.
     *
     * @param round round size dp
     * @param color target color
     */
    public void setBadgeBackground(int round, int color) {
        int r = dpToPx(round);
        // The eight values give the x and y radius for each of the four corners; the null inset
        // makes a filled shape.
        float[] outerRound = new float[] {r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outerRound, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        super.setBackgroundDrawable(drawable);
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Passing the current text back through setText updates visibility at once for the new
        // flag.
        setText(getText());
    }

    /**
     * Sets the view's text, hiding the view when hide-on-null is set and the text is empty
     * or "0".
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only the exact text "0" counts, so "00" or " 0" stays visible; a count of 3 gives "3"
        // and shows the badge.
        if (isHideOnNull() && (TextUtils.isEmpty(text) || text.toString()
                .equalsIgnoreCase("0"))) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    /**
     * Set badge count.
     *
     * @param count target count.
     */
    public void setBadgeCount(int count) {
        this.setText(String.valueOf(count));
    }

    /**
     * Get badge count from badgeview text.
     *
     * @return badge count.
     */
    public Integer getBadgeCount() {
        // Non-numeric text such as "99+", or empty text, fails to parse and yields null.
        if (this.getText() == null) {
            return null;
        }
        String t = this.getText().toString();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
