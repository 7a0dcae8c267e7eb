/*
 * A dial pad shown during a call: twelve key buttons and a digits field, plus hide and end buttons
 * that it exposes to its owner. onFinishInflate labels the keys with formatted numbers, locks the
 * digits field against direct editing and wires up the keys. A key press reaches onPressed, which
 * maps the view id to a key code. playDtmfForKey then asks the OnKeypadListener to send the digit
 * and start its tone, and types the digit into the field through a synthetic key event.
 * pressedViews tracks the keys held down, so the tone stops only after the last one is released.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadKeyButton;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class KeypadView extends LinearLayout implements View.OnClickListener, View.OnKeyListener,
        View.OnLongClickListener, TextWatcher, DialpadKeyButton.OnPressedListener {

    /**
     * Holds the keys currently held down and is sized for the twelve keys. Adding a key twice or
     * removing one that is absent leaves the set unchanged, so repeated press or release events do
     * not skew it.
     */
    private final HashSet pressedViews;
    /**
     * The ids are ordered so that each index from 0 to 9 equals the digit on its key.
     * initDialpadLabels relies on this order to format the index as the label, with star and pound
     * last at 10 and 11.
     */
    private final int[] buttonIds = new int[]{
            R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id
            .seven, R.id.eight, R.id.nine, R.id.star, R.id.pound
    };
    private OnKeypadListener keypadListener;
    private EditText digitsField;
    private boolean digitsEditable;
    private Button hideButton;
    private FancyButton endButton;

    public KeypadView(Context context) {
        super(context);
        this.pressedViews = new HashSet(12);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pressedViews = new HashSet(12);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pressedViews = new HashSet(12);
    }

    private void initDialpadLabels() {
        Resources resources = getContext().getResources();
        NumberFormat format;
        // Persian uses a NumberFormat for the device locale, and every other language uses English
        // formatting for the digit labels.
        if ("fa".equals(resources.getConfiguration().locale.getLanguage())) {
            format = NumberFormat.getInstance(resources.getConfiguration().locale);
        } else {
            format = NumberFormat.getInstance(Locale.ENGLISH);
        }

        for (int i = 0; i < this.buttonIds.length; ++i) {
            DialpadKeyButton keyButton = this.findViewById(this.buttonIds[i]);
            TextView numberTextView = keyButton.findViewById(R.id.dialpad_key_number);
            String keyDescription;
            if (this.buttonIds[i] == R.id.pound) {
                keyDescription = resources.getString(R.string.dialpad_pound_number);
            } else if (this.buttonIds[i] == R.id.star) {
                keyDescription = resources.getString(R.string.dialpad_star_number);
            } else {
                // For example, at i = 4 the id is R.id.four and the label is 4 as formatted by the
                // chosen NumberFormat.
                keyDescription = format.format((long) i);
            }

            numberTextView.setText(keyDescription);
            // setElegantTextHeight exists only from Android L onward, hence the version check.
            // Turning it off keeps the label at normal text height.
            if (AndroidUtils.isAndroidL()) {
                numberTextView.setElegantTextHeight(false);
            }

            // The same text serves as the content description, so accessibility services read out
            // the key's label.
            keyButton.setContentDescription(keyDescription);
        }
    }

    private void setCanDigitsBeEdited(boolean canBeEdited) {
        this.digitsField.setClickable(canBeEdited);
        this.digitsField.setLongClickable(canBeEdited);
        this.digitsField.setFocusableInTouchMode(canBeEdited);
        // The cursor is hidden whichever way editing is set, and playDtmfForKey hides it again
        // after typing at the end.
        this.digitsField.setCursorVisible(false);
        this.digitsEditable = canBeEdited;
    }

    private void setupKeyListeners(View view) {
        // These ids are listed in a different order from buttonIds, which has no effect because
        // every key gets the same listeners.
        int[] ids = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};

        for (int i = 0; i < ids.length; ++i) {
            DialpadKeyButton dialpadKey = view.findViewById(ids[i]);
            dialpadKey.setOnPressedListener(this);
            // The touch listener reports down and up events itself, so the pressed state follows
            // the finger; other actions, such as cancel, are ignored.
            dialpadKey.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Other actions, such as cancel, leave
                    // pressedViews unchanged.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onPressed(v, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onPressed(v, false);
                    }

                    // Returning false leaves the event unconsumed, so the button still handles its
                    // own clicks and pressed state.
                    return false;
                }
            });
        }

        // Long presses on one and zero go to onLongClick, which returns false, so they are not
        // consumed.
        DialpadKeyButton one = view.findViewById(R.id.one);
        one.setOnLongClickListener(this);
        DialpadKeyButton zero = view.findViewById(R.id.zero);
        zero.setOnLongClickListener(this);
    }

    private void playDtmfForKey(int keyCode) {
        // While the keypad is shifted vertically, a key press sends no digit, plays no tone and
        // types nothing.
        if (this.getTranslationY() != 0.0F) {
            return;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("0");
                    // Every key passes a duration of -1, and the tone is ended through stopTone in
                    // onPressed once all keys are released.
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_0, -1);
                }
                break;
            case KeyEvent.KEYCODE_1:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("1");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_1, -1);
                }
                break;
            case KeyEvent.KEYCODE_2:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("2");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_2, -1);
                }
                break;
            case KeyEvent.KEYCODE_3:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("3");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_3, -1);
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("4");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_4, -1);
                }
                break;
            case KeyEvent.KEYCODE_5:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("5");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_5, -1);
                }
                break;
            case KeyEvent.KEYCODE_6:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("6");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_6, -1);
                }
                break;
            case KeyEvent.KEYCODE_7:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("7");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_7, -1);
                }
                break;
            case KeyEvent.KEYCODE_8:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("8");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_8, -1);
                }
                break;
            case KeyEvent.KEYCODE_9:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("9");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_9, -1);
                }
                break;
            case KeyEvent.KEYCODE_STAR:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("*");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_S, -1);
                }
                break;
            case KeyEvent.KEYCODE_POUND:
                if (this.keypadListener != null) {
                    this.keypadListener.callDtmf("#");
                    this.keypadListener.playTone(ToneGenerator.TONE_DTMF_P, -1);
                }
        }

        this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // A synthetic ACTION_DOWN event lets the EditText insert the character at the current
        // selection, as if typed, even though touch editing is off.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        this.digitsField.onKeyDown(keyCode, event);
        int digitsLength = this.digitsField.length();
        // When the caret sits at the end with no selection, the cursor is hidden again. For
        // example, after 12 is typed into an empty field, the selection is at 2, which equals the
        // length.
        if (digitsLength == this.digitsField.getSelectionStart() && digitsLength == this.digitsField
                .getSelectionEnd()) {
            this.digitsField.setCursorVisible(false);
        }

    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.keypadListener = listener;
    }

    public void reset() {
        // Does nothing before inflation has set digitsField.
        if (this.digitsField != null) {
            this.digitsField.setText("");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The labels are set before the digits field is looked up, and both steps need only the
        // inflated children.
        this.initDialpadLabels();
        this.digitsField = super.findViewById(R.id.digits);
        this.setCanDigitsBeEdited(false);
        AccessibilityManager accessibilityManager = (AccessibilityManager) this.getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            this.digitsField.setSelected(true);
        }

        this.digitsField.setOnClickListener(this);
        this.digitsField.setOnKeyListener(this);
        this.digitsField.setOnLongClickListener(this);
        this.digitsField.addTextChangedListener(this);
        // Key listeners are wired only when the layout contains the key buttons, using R.id.one as
        // the probe.
        if (super.findViewById(R.id.one) != null) {
            this.setupKeyListeners(this);
        }

        hideButton = findViewById(R.id.hideKeypadButton);
        endButton = findViewById(R.id.dialpad_floating_action_button);
    }

    public Button getHideButton() {
        return hideButton;
    }

    public FancyButton getEndButton() {
        return endButton;
    }

    public void onClick(View view) {
    }

    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }

    public boolean onLongClick(View view) {
        return false;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    }

    /**
     * Called with pressed true or false from the touch listener, and also by DialpadKeyButton as
     * its pressed listener.
     */
    public void onPressed(View view, boolean pressed) {
        if (pressed) {
            int id = view.getId();
            if (id == R.id.one) {
                this.playDtmfForKey(KeyEvent.KEYCODE_1);
            } else if (id == R.id.two) {
                this.playDtmfForKey(KeyEvent.KEYCODE_2);
            } else if (id == R.id.three) {
                this.playDtmfForKey(KeyEvent.KEYCODE_3);
            } else if (id == R.id.four) {
                this.playDtmfForKey(KeyEvent.KEYCODE_4);
            } else if (id == R.id.five) {
                this.playDtmfForKey(KeyEvent.KEYCODE_5);
            } else if (id == R.id.six) {
                this.playDtmfForKey(KeyEvent.KEYCODE_6);
            } else if (id == R.id.seven) {
                this.playDtmfForKey(KeyEvent.KEYCODE_7);
            } else if (id == R.id.eight) {
                this.playDtmfForKey(KeyEvent.KEYCODE_8);
            } else if (id == R.id.nine) {
                this.playDtmfForKey(KeyEvent.KEYCODE_9);
            } else if (id == R.id.zero) {
                this.playDtmfForKey(KeyEvent.KEYCODE_0);
            } else if (id == R.id.pound) {
                this.playDtmfForKey(KeyEvent.KEYCODE_POUND);
            } else if (id == R.id.star) {
                this.playDtmfForKey(KeyEvent.KEYCODE_STAR);
            }

            // For example, press 1, then 2, then release 1: the set holds only 2, so the tone
            // keeps playing. Releasing 2 empties the set, and stopTone runs.
            this.pressedViews.add(view);
        } else {
            this.pressedViews.remove(view);
            if (this.pressedViews.isEmpty() && this.keypadListener != null) {
                this.keypadListener.stopTone();
            }
        }

    }

    /**
     * Implemented by the owner to send a DTMF digit into the call and to start and stop the local
     * tone. playTone receives a ToneGenerator DTMF constant.
     */
    public interface OnKeypadListener {
        void callDtmf(String digit);

        void playTone(int tone, int durationMs);

        void stopTone();
    }
}
