/*
 * An image button that keeps a checked state, exposes it to drawables through the is_checked
 * state, and keeps it across save and restore. The personality attribute, which defaults to
 * toggle, decides whether a click always checks the button or flips it. Every change goes through
 * setChecked, which refreshes the drawable state and tells the listener. The broadcasting flag
 * stops a listener that calls setChecked from getting a nested callback.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belrazo.binder.R;

/**
 * {@link CheckableImageButton} extends from {@link AppCompatImageButton} and
 * supports to customize the button's {@link Checkable} attribute.
 *
 */
public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    /**
     * Matched against the personality attribute; any other value makes performClick leave the
     * state alone.
     */
    private static final int PERSONALITY_EXCLUSIVE = 0;
    private static final int PERSONALITY_TOGGLE = 1;

    /**
     * Merged into the drawable state only while checked, so state-list drawables can select on
     * is_checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            R.attr.is_checked
    };

    private boolean broadcasting;
    private boolean checked;
    private int personality;

    private OnCheckedChangeListener listener;

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton);
        //
        // Set the personality of this checkable button.
        //
        personality = a.getInt(R.styleable.CheckableImageButton_personality, PERSONALITY_TOGGLE);
        //
        // Set initial checked state.
        //
        setChecked(a.getBoolean(R.styleable.CheckableImageButton_is_checked, false));
        // The TypedArray is recycled only after both attributes have been read.
        a.recycle();
    }

    public void toggle() {
        setChecked(!checked);
    }

    /**
     * The state changes before super.performClick, so click listeners already see the new value.
     */
    public boolean performClick() {
        if (personality == PERSONALITY_EXCLUSIVE) {
            setChecked(true);
        } else if (personality == PERSONALITY_TOGGLE) {
            toggle();
        }
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value does nothing: the drawables are not refreshed and the listener
        // is not called.
        if (this.checked != checked) {
            this.checked = checked;
            //
            // Call refreshDrawableState() if internal state has changed.
            //
            refreshDrawableState();
            //
            // Broadcasts the state change outside.
            //
            if (!broadcasting) {
                // While the flag is set, a setChecked from inside the listener still changes the
                // state but sends no second notification.
                broadcasting = true;
                if (listener != null) {
                    listener.onCheckedChanged(this, this.checked);
                }
                broadcasting = false;
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room for the checked state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.checked = isChecked();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(((AbsSavedState) savedState).getSuperState());
        // Restoring goes through setChecked, so the listener fires if the restored value differs
        // from the current one.
        setChecked(savedState.checked);
        requestLayout();
    }

    public static interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked);
    }

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel source) {
            super(source);
            // Read as a boxed Boolean with readValue, in the same order writeToParcel wrote it
            // after the super state.
            this.checked = (Boolean)source.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(this.checked);
        }
    }
}
