/*
 * TextView that converts emoji into spans whenever text is set, by copying the text into a
 * SpannableStringBuilder and passing it to EmojiconHandler with the size, alignment, text size,
 * start, length and system-default settings. Those settings come from Emojicon XML attributes or
 * fall back to the text size and field defaults.
 */
package com.belrazo.binder.ui.emoji;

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

    private int emojiconSize;
    private int emojiconAlignment;
    private int textSize;
    private int textStart = 0;
    private int textLength = -1;

    private boolean useSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        // With null attributes, alignment stays 0 (DynamicDrawableSpan.ALIGN_BOTTOM), start 0,
        // length -1 and system default false.
        readAttributes(null);
    }

    public EmojiconTextView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        textSize = (int)getTextSize();
        if(attrs == null) {
            emojiconSize = (int)getTextSize();
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.Emojicon);
            emojiconSize = (int) typedArray.getDimension(R.styleable.Emojicon_emojiconSize,
                    getTextSize());
            emojiconAlignment = typedArray.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
            textStart = typedArray.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            textLength = typedArray.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            useSystemDefault = typedArray.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            typedArray.recycle();
        }
        // Text set during the superclass constructor went through the setText override while these
        // fields still held Java zero values, so it is re-set now with the real settings.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is passed straight to the superclass without processing.
        if(!TextUtils.isEmpty(text)) {
            // Spans go on a fresh builder rather than on the caller's CharSequence.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, emojiconSize, emojiconAlignment, this.textSize, this.textStart, this.textLength, this.useSystemDefault);
            text = builder;
        }
        super.setText(text, type);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // TextView's one-argument setText delegates to setText(text, type), which reaches the
        // override, so the current text is reprocessed at the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Only stores the flag; it applies on the next setText.
        this.useSystemDefault = useSystemDefault;
    }
}
