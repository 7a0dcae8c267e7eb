package text;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Marks the emoji in a text so they are drawn at the emoji size. The system font draws them,
 * so useSystemDefault only decides whether their size is left as the text's.
 */
public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    public static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x203C || codePoint == 0x2049;
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment, int textSize,
                                 boolean useSystemDefault) {
        addEmojis(context, text, emojiSize, emojiAlignment, textSize, 0, -1, useSystemDefault);
    }

    /**
     * Looks at the part of the text from index start, length characters long (-1: to the end).
     * Size spans set by an earlier call on the same range are replaced.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment, int textSize,
                                 int start, int length, boolean useSystemDefault) {
        if (text == null) {
            return;
        }
        int textLength = text.length();
        int from = Math.max(0, Math.min(start, textLength));
        int to = length < 0 || from + length > textLength ? textLength : from + length;

        EmojiSizeSpan[] old = text.getSpans(from, to, EmojiSizeSpan.class);
        for (EmojiSizeSpan span : old) {
            text.removeSpan(span);
        }
        if (useSystemDefault || emojiSize <= 0 || emojiSize == textSize) {
            return;
        }
        int i = from;
        while (i < to) {
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                int end = i + count;
                // a variation selector or skin tone belongs to the emoji before it
                while (end < to) {
                    int next = Character.codePointAt(text, end);
                    if (next == 0xFE0F || (next >= 0x1F3FB && next <= 0x1F3FF)) {
                        end += Character.charCount(next);
                    } else {
                        break;
                    }
                }
                text.setSpan(new EmojiSizeSpan(emojiSize), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = end;
            } else {
                i += count;
            }
        }
    }

    /**
     * The size span this handler sets, told apart from sizes the text had before.
     */
    public static class EmojiSizeSpan extends AbsoluteSizeSpan {
        public EmojiSizeSpan(int size) {
            super(size);
        }
    }
}
