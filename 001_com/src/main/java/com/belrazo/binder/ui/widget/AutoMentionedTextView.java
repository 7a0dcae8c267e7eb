/*
 * Completes only the mention after the last '@' in the text. Filtering sends the text from the
 * last '@' onward to an optional listener and to the normal autocomplete filter, and closes the
 * dropdown when there is no '@'. A chosen suggestion then replaces that tail.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoMentionedTextView extends AppCompatAutoCompleteTextView {

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence text);
    }

    private OnAutoMentionedListener listener;

    /**
     * A null listener turns off the callback; filtering still runs.
     */
    public void setOnAutoMentionedListener(OnAutoMentionedListener l) {
        listener = l;
    }

    @Override
    protected void replaceText(CharSequence charSequence) {
        Log.d("AutoMentionedTextView", " replaceText(), " + charSequence);
        String str = super.getText().toString();
        // Example: text "hi @jo" and choice " John" give "hi " + "@John ", ending with a space. An
        // empty choice or no '@' falls back to the normal replacement.
        int index = str.lastIndexOf('@');
        if (index != -1 && !TextUtils.isEmpty(charSequence)) {
            String newText = str.substring(0, index);
            newText = String.format("%s@%s ", newText, charSequence.toString().trim());
            super.replaceText(newText);
        } else {
            super.replaceText(charSequence);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.d("AutoMentionedTextView", "performFiltering(), text = " + text + ", keyCode = " + keyCode);
        String str = text.toString();
        int index = str.lastIndexOf('@');
        if (index != -1) {
            // The filter text keeps the '@', so "hi @jo" filters on "@jo".
            String filtertext = str.substring(index);
            if (listener != null) {
                listener.onPerformFiltering(filtertext);
            }
            super.performFiltering(filtertext, keyCode);
        } else {
            dismissDropDown();
        }
    }
}
