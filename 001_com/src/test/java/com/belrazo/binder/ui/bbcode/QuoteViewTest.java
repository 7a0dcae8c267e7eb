/*
 * Builds a QuoteView from the tokens of a BBCode string inside a Robolectric activity and checks
 * that its first child TextView shows the text with the tags removed.
 */
package com.belrazo.binder.ui.bbcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A quote built from the tokens of its content shows that content.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteViewTest {

    @Test
    public void quoteShowsTheTokensItIsBuiltWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuoteView view = new QuoteView(activity, Tokenizer.tokenize("[b]Hello[/b] there"));
        activity.setContentView(view);
        // Draining the main looper lets work posted during setContentView run before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The bold tags are gone and only their content remains, joined to the rest of the text.
        assertEquals("Hello there", ((TextView) view.getChildAt(0)).getText().toString());
    }
}
