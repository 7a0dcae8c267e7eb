package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One key of a dialpad (the digit label is a child view). It reports each change of its
 * pressed state by a hardware key (a touch the dialpad's touch listener reports), so the dialpad
 * can play a DTMF tone for as long as the key is held.
 */
public class DialpadKeyButton extends FrameLayout {

    public interface OnPressedListener {
        void onPressed(View view, boolean pressed);
    }

    private OnPressedListener onPressedListener;

    public DialpadKeyButton(Context context) {
        super(context);
        setClickable(true);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public void setOnPressedListener(OnPressedListener onPressedListener) {
        this.onPressedListener = onPressedListener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a real change is reported; the view system sets the same state repeatedly. A touch
        // is reported by the dialpad's own touch listener, so only a key's press (not in touch
        // mode) is reported here: one digit a tap.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && onPressedListener != null && !isInTouchMode()) {
            onPressedListener.onPressed(this, pressed);
        }
    }
}
