/*
 * Editable spanned text that also carries a list of formula ranges and alignment fields for the
 * views that render it. addFormula appends entries in call order, and getFormulas returns that
 * same list, not a copy.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class TextWithFormula extends SpannableStringBuilder {
    public int align;
    private List<Formula> formulas = new ArrayList<>();
    public boolean isAlignSpan = false;

    public TextWithFormula(CharSequence text) {
        super(text);
    }

    public void addFormula(int start, int end, String content, int contentStart, int contentEnd) {
        formulas.add(new Formula(start, end, content, contentStart, contentEnd));
    }

    public List<Formula> getFormulas() {
        return formulas;
    }

    public static class Formula {
        /**
         * The offsets are plain ints rather than spans, so they keep their values if the text is
         * edited later, and nothing checks them against the text length.
         */
        public int start, end, contentStart, contentEnd;
        public String content;

        public Formula(int start, int end, String content, int contentStart, int contentEnd) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.contentStart = contentStart;
            this.contentEnd = contentEnd;
        }
    }
}
