/*
 * EditText that re-runs EmojiconHandler over its whole editable content on every text change,
 * turning emoji into spans in place. Its size, alignment, text size and system-default settings
 * come from the Emojicon XML attributes when present, otherwise from the view's text size.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belrazo.binder.R;
import text.EmojiconHandler;

public class EmojiconEditText extends AppCompatEditText {

    private int emojiconSize;
    private int emojiconAlignment;
    private int textSize;

    private boolean useSystemDefault = false;

    public EmojiconEditText(Context context) {
        // Without attributes, emojiconAlignment keeps the field default 0, which is
        // DynamicDrawableSpan.ALIGN_BOTTOM, whereas readAttributes falls back to ALIGN_BASELINE.
        super(context);
        emojiconSize = (int)getTextSize();
        textSize = (int)getTextSize();
    }

    public EmojiconEditText(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.Emojicon);
        emojiconSize = (int) typedArray.getDimension(R.styleable.Emojicon_emojiconSize,
                getTextSize());
        emojiconAlignment = typedArray.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
        useSystemDefault = typedArray.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        typedArray.recycle();
        textSize = (int)getTextSize();
        // Re-setting the current text triggers onTextChanged, so text supplied from XML gets spans
        // using the values just read.
        setText(getText());
    }

    private void applyEmojicon() {
        EmojiconHandler.addEmojis(getContext(), getText(),
                emojiconSize, emojiconAlignment, this.textSize, this.useSystemDefault);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // The whole text is processed, not only the changed range given by start and lengths.
        applyEmojicon();
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        applyEmojicon();
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Only stores the flag; it takes effect at the next text change.
        this.useSystemDefault = useSystemDefault;
    }
}
