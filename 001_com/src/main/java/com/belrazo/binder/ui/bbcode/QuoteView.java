/*
 * A quote block that shows a list of tokens as one indented, selectable text. setupView builds the
 * inner TextView and setTokens fills it, both in Runnables posted to the view, so they run later
 * on the UI thread in posting order. The order matters: setTokens reads the context and textView
 * that the setup Runnable assigns, so setup must be posted first, as every constructor does.
 * setTextColor only stores a color for the next setTokens run to apply.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.List;

public class QuoteView extends LinearLayout {
    /**
     * Raw list of the most recently applied tokens, assigned only when the posted setTokens
     * Runnable runs.
     */
    List tokens;
    Context context;
    TextView textView;
    int layoutId, buttonId;
    /**
     * 0 means no color has been set, so the TextView keeps its default, which means fully
     * transparent black cannot be chosen.
     */
    private int textColor = 0;

    public QuoteView(Context context) {
        super(context);
        setupView(context, null);
    }

    public QuoteView(Context context, List<Tokenizer.Token> tokens) {
        super(context);
        setupView(context, tokens);
    }

    public QuoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.QuoteView, 0, 0
        );
        try {
            // Falls back to -1 when the attribute is absent, and the finally block recycles the
            // TypedArray even if reading fails.
            buttonId = a.getResourceId(R.styleable.QuoteView_buttonId, -1);
        } finally {
            a.recycle();
        }
        setupView(context, null);
    }

    /**
     * Inflates without attaching, so root only supplies layout params. The layout's root element
     * must be a QuoteView or the cast fails.
     */
    static QuoteView inflate2(ViewGroup root, int layoutId) {
        QuoteView view = (QuoteView) LayoutInflater.from(root.getContext()).inflate(layoutId, root, false);
        view.layoutId = layoutId;
        return view;
    }

    private void setupView(final Context context, final List<Tokenizer.Token> tokens) {
        post(new Runnable() {
            @Override
            public void run() {
                QuoteView.this.context = context;
                textView = new TextView(context);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setTextIsSelectable(true);
                textView.setVisibility(VISIBLE);

                // If a first child exists it must be a FrameLayout, which then holds the text.
                // With no children, the TextView is added directly.
                FrameLayout frameLayout = (FrameLayout) getChildAt(0);
                if (frameLayout != null) {
                    frameLayout.addView(textView);
                } else {
                    addView(textView);
                }
            }
        });
        // Because setTokens also posts, its Runnable queues behind the setup one, so textView
        // exists by the time it runs.
        if (tokens != null) {
            setTokens(tokens);
        }
    }

    public void setTokens(final List<Tokenizer.Token> tokens) {
        post(new Runnable() {
            @Override
            public void run() {
                QuoteView.this.tokens = tokens;
                String text = Tokenizer.Token.toText(tokens);
                SpannableString spannableString = new SpannableString(text);
                // Sets an indent of 10 density units, e.g. 20px at density 2, applied to every
                // line of the paragraph.
                int leadingMarginPixel = (int) (10f * UIDevice.getDensity(context));
                spannableString.setSpan(new LeadingMarginSpan.Standard(leadingMarginPixel), 0, spannableString.length(), Spannable.SPAN_PARAGRAPH);

                textView.setText(spannableString);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                if (textColor != 0) {
                    textView.setTextColor(textColor);
                }
            }
        });
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
