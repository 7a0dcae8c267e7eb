package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;

/**
 * Shows a chat message written in BBCode: bold, italic, underline, strike, colours, links, quotes,
 * code and lists are rendered; other tags are reduced to their text. Taps and long taps on the
 * view go to the OnViewClickListener. A message whose text ends with the edit tag is shown with
 * "(edited)".
 */
public class FlexibleRichTextView extends AppCompatTextView {

    /** Button style for [button] and [mxButton] tags drawn as plain links. */
    public static final int NORMAL_STYLE = 0;

    /** Suffix the chat appends to the text of an edited message. */
    static final String EDIT_TAG = "~!@#_EDIT_TAG_~!@#";

    public interface OnViewClickListener {
        void onRootViewClick(View v);

        boolean onRootViewLongClick(View v);

        void onImgClick(ImageView v);

        void onQuoteButtonClick(View v, boolean isExpanded);

        void onAttClick(Attachment attachment);

        void onMxButtonClick(View v);
    }

    private OnViewClickListener onViewClickListener;
    private int buttonStyle = NORMAL_STYLE;
    private boolean linkClickable = true;
    private boolean imgClickable = true;
    private boolean needHighLightMention;
    private int linkifyMask;

    public FlexibleRichTextView(Context context) {
        super(context);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.onViewClickListener = listener;
        if (listener == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickListener != null) {
                    onViewClickListener.onRootViewClick(v);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onViewClickListener != null && onViewClickListener.onRootViewLongClick(v);
            }
        });
    }

    public void setButtonStyle(int style) {
        this.buttonStyle = style;
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    /**
     * Whether links in the text open on tap; otherwise a tap anywhere is a tap on the view.
     */
    public void setLinkClickable(boolean clickable) {
        this.linkClickable = clickable;
        setMovementMethod(clickable ? LinkMovementMethod.getInstance() : null);
        // A tapped link opens as the app's embedded-browser settings say.
        setOnTouchListener(clickable ? LocalLinkMovementMethod.getInstance() : null);
        // A movement method makes the view focusable; keep taps reaching the row.
        setFocusable(false);
    }

    public void setImgClickable(boolean clickable) {
        this.imgClickable = clickable;
    }

    /**
     * Whether @mentions are shown in bold.
     */
    public void setNeedHighLightMention(boolean highlight) {
        this.needHighLightMention = highlight;
    }

    /**
     * Plain-text addresses of these kinds (a Linkify mask, e.g. WEB_URLS) become links too, beside
     * the BBCode links; 0 (the default) adds none.
     */
    public void setLinkifyMask(int mask) {
        this.linkifyMask = mask;
    }

    /**
     * Renders BBCode text; plain text shows as it is.
     */
    public void setText(String text) {
        super.setText(linkify(render(text)));
        if (linkClickable) {
            setMovementMethod(LinkMovementMethod.getInstance());
            setOnTouchListener(LocalLinkMovementMethod.getInstance());
            setFocusable(false);
        }
    }

    /**
     * Adds the links of linkifyMask. Linkify drops the links a text already has, so the BBCode
     * links are put back afterwards.
     */
    private CharSequence linkify(CharSequence rendered) {
        if (linkifyMask == 0 || TextUtils.isEmpty(rendered)) {
            return rendered;
        }
        SpannableString text = new SpannableString(rendered);
        URLSpan[] own = text.getSpans(0, text.length(), URLSpan.class);
        int[] starts = new int[own.length];
        int[] ends = new int[own.length];
        for (int i = 0; i < own.length; i++) {
            starts[i] = text.getSpanStart(own[i]);
            ends[i] = text.getSpanEnd(own[i]);
        }
        Linkify.addLinks(text, linkifyMask);
        for (int i = 0; i < own.length; i++) {
            text.setSpan(own[i], starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private CharSequence render(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        boolean edited = text.endsWith(EDIT_TAG);
        if (edited) {
            text = text.substring(0, text.length() - EDIT_TAG.length());
        }
        String html = toHtml(text, needHighLightMention);
        if (edited) {
            html += " <small>(" + getContext().getString(com.belrazo.binder.R.string.edited) + ")</small>";
        }
        return Html.fromHtml(html);
    }

    /**
     * BBCode to the HTML subset Html.fromHtml knows; tags it does not know keep only their text.
     */
    static String toHtml(String bbcode, boolean boldMentions) {
        String s = TextUtils.htmlEncode(bbcode);
        for (Map.Entry<String, String> e : BBCodeMaps.getCovertMap().entrySet()) {
            s = s.replaceAll(e.getKey(), e.getValue());
        }
        s = s.replaceAll("(?i)\\[b\\]([\\S\\s]+?)\\[/b\\]", "<b>$1</b>");
        s = s.replaceAll("(?i)\\[i\\]([\\S\\s]+?)\\[/i\\]", "<i>$1</i>");
        s = s.replaceAll("(?i)\\[u\\]([\\S\\s]+?)\\[/u\\]", "<u>$1</u>");
        s = s.replaceAll("(?i)\\[s\\]([\\S\\s]+?)\\[/s\\]", "<strike>$1</strike>");
        s = s.replaceAll("(?i)\\[color=(.+?)\\]([\\S\\s]+?)\\[/color\\]", "<font color=\"$1\">$2</font>");
        s = s.replaceAll("(?i)\\[url=(.+?)\\]([\\S\\s]+?)\\[/url\\]", "<a href=\"$1\">$2</a>");
        s = s.replaceAll("(?i)\\[button=(.+?)\\]([\\S\\s]+?)\\[/button\\]", "<a href=\"$1\">$2</a>");
        s = s.replaceAll("(?i)\\[quote(=.+?)?\\]([\\S\\s]+?)\\[/quote\\]", "<blockquote>$2</blockquote>");
        s = s.replaceAll("(?i)\\[code\\]([\\S\\s]+?)\\[/code\\]", "<tt>$1</tt>");
        s = s.replaceAll("(?i)\\[li\\]([\\S\\s]+?)\\[/li\\]", "&#8226; $1<br>");
        for (Map.Entry<String, String> e : BBCodeMaps.getFilterMap().entrySet()) {
            s = s.replaceAll(e.getKey(), e.getValue());
        }
        if (boldMentions) {
            s = s.replaceAll("(^|\\s)(@[^\\s@<]+)", "$1<b>$2</b>");
        }
        return s.replace("\n", "<br>");
    }
}
