/*
 * An emoji-capable text view that displays a TextWithFormula, optionally running mention
 * processing first and converting edit-tagged text before display.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;

import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.MentionUtil;
import com.belrazo.binder.ui.emoji.EmojiconTextView;

public class LaTeXtView extends EmojiconTextView {

    public int align;
    private boolean mentionEnabled;

    public LaTeXtView(Context context, boolean mentionEnabled) {
        super(context);
        this.mentionEnabled = mentionEnabled;
    }

    public void setTextWithFormula(TextWithFormula value) {
        if (mentionEnabled) {
            MentionUtil.wrapText(value);
        }
        // contains finds the marker anywhere, but only the last 18 characters are cut, so the
        // marker is expected to end the text. value itself is modified.
        if (value.toString().contains("~!@#_EDIT_TAG_~!@#")) {
            // strip the trailing 18-character edit tag marker
            value.replace(value.length() - 18, value.length(), "");
            setText(EditTagUtil.getEditTagString(value));
        } else {
            setText(value);
        }
    }
}
