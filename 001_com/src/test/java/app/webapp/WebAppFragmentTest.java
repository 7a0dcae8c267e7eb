package app.webapp;

import static org.junit.Assert.assertEquals;
import static todo.UserSteps.idle;

import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.webapp.WebAppContract;
import com.belrazo.binder.ui.webapp.WebAppFragment;
import com.belrazo.binder.ui.webapp.WebAppPresenter;
import com.belrazo.core.webapp.WebAppManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web app page with the back button, as WebAppActivity's overlay opens it: it has the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebAppFragmentTest {

    private FragmentActivity activity;

    private WebView open(String url, String title) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebAppFragment fragment = new WebAppFragment();
        new WebAppPresenter(new WebAppContract.ViewData(true, url, title, ""),
                WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager()).setView(fragment);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity.findViewById(R.id.webapp_webview);
    }

    @Test
    public void thePageLoadsNoPlainHttpContent() {
        WebView page = open("https://apps.example.test/first", "First");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }
}
