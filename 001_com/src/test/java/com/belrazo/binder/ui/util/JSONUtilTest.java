/*
 * Checks that JSONUtil.parse keeps every element of a mixed array, in order, when it is read back
 * by key from the parsed object.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// a plain application: the parser needs none of the app's start
@Config(application = Application.class)
public class JSONUtilTest {

    @Test
    public void anArrayOfStringsAndNumbersKeepsEveryElement() {
        // The number must come back as an Integer 4 to equal the boxed int in the expected list.
        assertEquals(Arrays.asList("cafe", 4),
                JSONUtil.parse("{\"title\":\"Cafe\",\"types\":[\"cafe\",4]}").get("types"));
    }
}
