/*
 * A text view for code blocks: every constructor applies a fixed text color and 8dp padding, and
 * the String setText overload renders the text in monospace.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.R;

public class CodeView extends AppCompatTextView {

    public CodeView(Context context) {
        super(context);

        applyStyle();
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle();
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle();
    }

    private void applyStyle() {
        setTextColor(getResources().getColor(R.color.code_content));
        // Converts 8dp to pixels with the screen density, e.g. 16px at density 2.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    /**
     * text must not be null, because its length is read. The final call passes a SpannableString,
     * so it resolves to TextView's CharSequence setText instead of recursing into this overload.
     */
    public void setText(final String text) {
        super.setText(text);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan("monospace"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spannableString);
    }
}
