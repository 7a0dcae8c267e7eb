/*
 * open starts the overlay through the static WebAppActivity.startWebAppOverlay with the
 * application context. StartHost.followStarted turns that start into a running activity, kept in a
 * field for the text check, and open returns its WebView. The second test takes the JavaScript
 * bridge registered on that WebView by name and calls it from a new thread. It then drains the
 * main looper before checking the loaded URL and the visible title.
 */
package app.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.idle;
import static todo.UserSteps.texts;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.ui.webapp.PostMessageListener;
import com.belrazo.binder.ui.webapp.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

/** A web app page opened as WebAppActivity's overlay, with the back button: it has the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebAppFragmentTest {

    /**
     * Set by open and read by texts() in the bridge test.
     */
    private Activity activity;

    private WebView open(String url, String title) throws Exception {
        WebAppActivity.startWebAppOverlay(RuntimeEnvironment.getApplication(), url, title);
        activity = StartHost.followStarted();
        return activity.findViewById(R.id.webapp_webview);
    }

    @Test
    public void thePageLoadsNoPlainHttpContent() throws Exception {
        WebView page = open("https://apps.example.test/first", "First");
        // The WebView's settings must refuse every plain-http resource on an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void anOpenAppMessageOpensTheAppInThePage() throws Exception {
        WebView page = open("https://apps.example.test/first", "First");
        final PostMessageListener bridge = (PostMessageListener)
                shadowOf(page).getJavascriptInterface("android_object_postMessageListener");
        // The page's script calls the bridge on a thread of its own, not the main thread.
        FutureTask<Void> post = new FutureTask<>(() -> bridge.onMessagePosted(
                "{\"action\":\"openApp\",\"data\":{\"title\":\"Second\",\"url\":\"https://apps.example.test/second\"}}"), null);
        new Thread(post).start();
        post.get();
        // Work the bridge handed to the main thread runs only here, after the background call has
        // returned.
        idle();
        assertEquals("https://apps.example.test/second", shadowOf(page).getLastLoadedUrl());
        // The new app's title from the message, "Second", must appear among the screen's texts.
        assertTrue(texts(activity).contains("Second"));
    }
}
