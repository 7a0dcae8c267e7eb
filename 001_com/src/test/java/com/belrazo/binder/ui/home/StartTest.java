/*
 * Boots the app through StartHost with an access token and checks which screen it lands on. A
 * valid token reaches MainActivity, whose tab widget must hold as many tabs as MainTabsProvider
 * reports, each title visible, with the chat list first. An empty token leaves LoginActivity
 * showing the failure text. Relaunching with a second token must sign that user in without showing
 * the first user's conversations. The DeviceTabHost and DeviceTabSpec shadows named in @Config
 * replace the framework tab classes during these runs.
 */
package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.provider.MainTabsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.highlights.HighlightsFragment;
import maintabs.TabBindersFragment;
import todo.UserSteps;

/**
 * Starts the program as the host does: the manifest's Application, the launcher, then whatever
 * the launcher opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class StartTest {

    @Test
    public void aNewUserLandsOnTheMainScreenWithItsTabs() throws Exception {
        Activity screen = StartHost.boot("start-token");

        assertTrue(screen instanceof MainActivity);
        assertFalse(screen.isFinishing());
        TabHost tabHost = (TabHost) screen.findViewById(android.R.id.tabhost);
        // The expected count and titles come from the app's own MainTabsProvider and are checked
        // against both the tab widget and the visible text.
        MainTabsProvider tabs = ApplicationDelegate.getInstance().getMainTabsFactory().getMainTabs();
        // A phone without SIP: Timeline, HighLights, Portal, Meet, Categories.
        assertEquals(5, tabs.getTabCount());
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        List<String> texts = StartHost.visibleTexts(screen.getWindow().getDecorView());
        // Each provider title must appear among the visible texts, and the whole text list is
        // printed as the failure message.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue(texts.toString(), texts.contains(tabs.getTabTitle(i).toString()));
        }
        // The first tab, the chat list, is on screen.
        MainActivity main = (MainActivity) screen;
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home_tab_0") instanceof TabBindersFragment);
        // Tab tags are the tab indexes as strings and match the fragment tags home_tab_ plus that
        // index.
        assertEquals("0", tabHost.getCurrentTabTag());

        // Tapping the HighLights tab shows its fragment and hides the chat list.
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("1", tabHost.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home_tab_1") instanceof HighlightsFragment);
        // Switching tabs hides the previous fragment instead of removing it, so it can still be
        // found by its tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home_tab_0").isHidden());
    }

    @Test
    public void anEmptyTokenIsRefusedAndTheLauncherStays() throws Exception {
        Activity screen = StartHost.boot("");

        assertTrue(screen instanceof LoginActivity);
        assertFalse(screen.isFinishing());
        TextView status = (TextView) screen.findViewById(R.id.login_status);
        // The expected prefix is login_failed formatted with an empty argument, and startsWith
        // accepts any text the screen adds after it.
        String failed = screen.getString(R.string.login_failed, "");
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(failed));
    }

    /** Started again with another user's token, the launcher signs that user in, not the first user's conversations. */
    @Test
    public void anotherUsersTokenSignsThatUserIn() throws Exception {
        // Grants the media-audio permission before the conversation step runs.
        UserSteps.grant(Manifest.permission.READ_MEDIA_AUDIO);
        // The first session starts a conversation with another address and closes it, leaving
        // content the second user must not see.
        UserSteps.newConversation(StartHost.boot("ann-token"), "carl@example.test").finish();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fires the launcher intent again with the second token as an extra, and
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
        // context.
        app.startActivity(launch.putExtra(LoginActivity.EXTRA_ACCESS_TOKEN, "bob-token").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Follows the activities started by that launch to the screen finally shown.
        Activity main = StartHost.followStarted();

        List<String> texts = StartHost.visibleTexts(main.getWindow().getDecorView());
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // The first session's conversation address must not appear on the second user's main
        // screen.
        assertFalse(texts.toString(), texts.contains("carl@example.test"));
    }
}
