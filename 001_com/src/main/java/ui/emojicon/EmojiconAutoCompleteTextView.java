/*
 * Abstract auto-complete text field that reruns EmojiconHandler.addEmojis over its whole text on
 * each text change. Emoji size, alignment and system-default choice come from the Emojicon XML
 * attributes, or from defaults when the view is built without attributes. setEmojiconSize applies
 * at once, while setUseSystemDefault waits for the next text change.
 */
package ui.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.belrazo.binder.R;

import text.EmojiconHandler;

public abstract class EmojiconAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private int emojiconSize;
    private int textSize;
    private int emojiconAlignment;
    private boolean useSystemDefault = false;

    public EmojiconAutoCompleteTextView(Context context) {
        super(context);
        // Without attributes, both sizes start from the current text size, alignment stays 0
        // rather than the attribute default of 1, and useSystemDefault stays false.
        emojiconSize = (int) getTextSize();
        textSize = (int) getTextSize();
    }

    public EmojiconAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public EmojiconAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        // Falls back to the current text size when the emojiconSize attribute is absent.
        emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        emojiconAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, 1);
        useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        a.recycle();
        textSize = (int) getTextSize();

        // Setting the existing text again triggers onTextChanged, so emojis are applied with the
        // values just parsed.
        setText(getText());
    }

    private void updateEmojicon() {
        EmojiconHandler.addEmojis(getContext(), getText(), emojiconSize, emojiconAlignment, textSize, useSystemDefault);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The changed range is ignored and the whole current text is processed.
        updateEmojicon();
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        updateEmojicon();
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
