package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the program as the host does: the manifest's Application, the launcher, then whatever
 * the launcher opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aNewUserLandsOnTheMainScreenWithItsTabs() throws Exception {
        Activity screen = StartHost.boot("start-token");

        assertTrue(screen instanceof MainActivity);
        assertFalse(screen.isFinishing());
        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        assertTrue(tabs.getTabWidget().getTabCount() >= 3);
        List<String> texts = StartHost.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.Timeline)));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.HighLights)));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.Meet)));
        // The first tab's fragment is on screen.
        assertTrue(screen instanceof MainActivity
                && ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("home_tab_0") != null);
    }

    @Test
    public void anEmptyTokenIsRefusedAndTheLauncherStays() throws Exception {
        Activity screen = StartHost.boot("");

        assertTrue(screen instanceof LoginActivity);
        assertFalse(screen.isFinishing());
        TextView status = (TextView) screen.findViewById(R.id.login_status);
        String failed = screen.getString(R.string.login_failed, "");
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(failed));
    }
}
