/*
 * Shows text with emoji images by running every non-empty string it is given through
 * EmojiconHandler.addEmojis before the normal TextView handling. Each constructor calls
 * initAttributes, which reads the emoji size, alignment, text range and system-default flag from
 * the XML attributes. It then sets the current text again so that this text is processed with
 * those values. Fields are assigned only after the superclass constructor returns, so any text set
 * during that constructor was first processed with zero values.
 */
package com.belrazo.binder.ui.widget.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.R;

import text.EmojiconHandler;

public class EmojiconTextView extends AppCompatTextView {

    /**
     * The text size in pixels at construction time, truncated to an int.
     */
    private int defaultTextSize;
    private int emojiconSize;
    private int emojiconAlignment;
    private int emojiconTextStart = 0;
    /**
     * Stays -1 when the attribute is absent, and is passed to the handler unchanged.
     */
    private int emojiconTextLength = -1;
    private boolean useSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        defaultTextSize = (int) getTextSize();
        if (attrs == null) {
            // Without attributes only the size is set, and emojiconAlignment keeps its zero
            // default.
            this.emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            // getDimension returns pixels as a float, so the cast truncates: 21.75 becomes 21.
            this.emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            this.emojiconAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
            this.emojiconTextStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart,0);
            this.emojiconTextLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            this.useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            // The TypedArray must not be read after recycling, so every value is copied out first.
            a.recycle();
        }
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips the handler and goes straight to the superclass.
        if(!TextUtils.isEmpty(text)) {
            // The builder copies the text, so spans are added without changing the caller's
            // object.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, this.emojiconSize, this.emojiconAlignment, this.defaultTextSize,this.emojiconTextStart, this.emojiconTextLength, this.useSystemDefault);
            text = builder;
        }

        super.setText(text, type);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // TextView routes this call to setText(CharSequence, BufferType), so the current text is
        // re-processed at the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Only the flag is stored; the text on screen changes on the next setText.
        this.useSystemDefault = useSystemDefault;
    }
}
