/*
 * Adds a clear icon to the end slot of the edit text and shows or removes it after every text
 * change. A touch listener on the view itself catches lifts over the icon, empties the text and
 * reports the clearing. Because setText("") also passes through the text watcher, the listener
 * hears a clear first as onTextChanged with an empty string, then as onTextCleared.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A search field with a clear button at its end. The button shows while there is text; a tap on
 * it empties the field. The listener hears every change of the text and each clearing.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener {

    public interface OnEventListener {
        void onTextChanged(String text);

        void onTextCleared();
    }

    private OnEventListener onEventListener;
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set here: a square
            // 1.2 times the text size, e.g. 40 px text gives 48 px.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
                if (onEventListener != null) {
                    onEventListener.onTextChanged(s.toString());
                }
            }
        });
        setOnTouchListener(this);
        // Runs once more after the watcher is added, so the icon matches text the super
        // constructor set from XML, which the watcher never saw.
        updateClearButton();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.onEventListener = listener;
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = getText() != null && getText().length() > 0;
        // Keeps the start, top and bottom drawables and replaces only the end slot; with a null
        // clearDrawable the slot stays empty and the button never shows.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    private boolean isClearButtonShown() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (clearDrawable != null && isClearButtonShown() && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area runs from the icon's left edge to the view's right edge, padding
            // included: in a 600 px view with 16 px right padding and a 48 px icon, a lift at x >=
            // 536 clears.
            int buttonStart = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= buttonStart) {
                setText("");
                if (onEventListener != null) {
                    onEventListener.onTextCleared();
                }
                return true;
            }
        }
        // Other touches and other actions return false, so normal editing goes on.
        return false;
    }
}
