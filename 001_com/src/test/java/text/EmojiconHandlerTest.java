/*
 * Checks that EmojiconHandler.addEmojis marks each emoji in a spannable text with an EmojiSizeSpan
 * carrying the requested size. The first test expects one span per emoji, and a variation selector
 * stays inside its emoji's span. The second test expects no spans when the last flag is true, or
 * when the first size argument equals the third, 20 and 20 here.
 */
package text;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// a plain application: these classes need none of the app's start
@Config(application = Application.class)
public class EmojiconHandlerTest {

    @Test
    public void marksEachEmojiWithTheEmojiSize() {
        // Two emoji, a surrogate pair and a character followed by a variation selector, with plain
        // text before, between and after them.
        SpannableStringBuilder text = new SpannableStringBuilder("hi \uD83D\uDE00 and \u2615\uFE0F!");
        EmojiconHandler.addEmojis(RuntimeEnvironment.getApplication(), text, 40, 0, 20, false);
        EmojiconHandler.EmojiSizeSpan[] spans = text.getSpans(0, text.length(), EmojiconHandler.EmojiSizeSpan.class);
        assertEquals(2, spans.length);
        // the variation selector stays with its emoji
        assertEquals("\u2615\uFE0F", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // The spans are in text order, so spans[0] is the first emoji.
        assertEquals(40, spans[0].getSize());
    }

    @Test
    public void systemDefaultOrTextSizeLeavesTheTextAlone() {
        SpannableStringBuilder text = new SpannableStringBuilder("\uD83D\uDE00");
        EmojiconHandler.addEmojis(RuntimeEnvironment.getApplication(), text, 40, 0, 20, true);
        assertEquals(0, text.getSpans(0, text.length(), EmojiconHandler.EmojiSizeSpan.class).length);
        EmojiconHandler.addEmojis(RuntimeEnvironment.getApplication(), text, 20, 0, 20, false);
        assertEquals(0, text.getSpans(0, text.length(), EmojiconHandler.EmojiSizeSpan.class).length);
    }
}
