/*
 * Checks that feature flags start from the app's bool resources, then that enable and disable
 * override those defaults in both directions.
 */
package com.belrazo.binder.ui.flaggr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// a plain application: these classes need none of the app's start
@Config(application = Application.class)
public class FlaggrTest {

    @Test
    public void flagsComeFromTheBoolResourcesUntilOverridden() {
        Flaggr flaggr = Flaggr.getInstance();
        flaggr.initialize(RuntimeEnvironment.getApplication());
        assertTrue(flaggr.isInitialized());
        // defaults of values/bools_r1.xml
        assertTrue(flaggr.isEnabled(R.bool.enable_todo));
        assertFalse(flaggr.isEnabled(R.bool.enable_ignore_https_in_download));

        // Each flag is flipped against its resource default, so the asserts below show the
        // override wins whichever way the default points.
        flaggr.disable(R.bool.enable_todo);
        flaggr.enable(R.bool.enable_ignore_https_in_download);
        assertFalse(flaggr.isEnabled(R.bool.enable_todo));
        assertTrue(flaggr.isEnabled(R.bool.enable_ignore_https_in_download));

        // Puts both flags back to their defaults so the overrides don't carry over to other users
        // of the instance getInstance returns.
        flaggr.enable(R.bool.enable_todo);
        flaggr.disable(R.bool.enable_ignore_https_in_download);
    }
}
