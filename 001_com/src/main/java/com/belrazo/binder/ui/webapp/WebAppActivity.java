/*
 * Full-screen host for web pages in three modes, each with its own WebAppFragment kept in a field
 * and reused: 10 embedded app, 20 page with a back button, 30 overlay opened from another page.
 * The static start methods pack url, title, from and type into an Intent. handleIntent, called
 * from onCreate on a fresh start and from onNewIntent, checks those extras and builds a new
 * ViewData and WebAppPresenter for the chosen fragment. It then adds, shows or reloads that
 * fragment in webapp_content. The two back listeners decide whether back closes the activity or
 * removes the overlay and returns to the back fragment.
 */
package com.belrazo.binder.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.core.webapp.WebAppManager;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.util.Log;

public class WebAppActivity extends MXActivity {
    private static final String TAG = WebAppActivity.class.getSimpleName();
    private WebAppFragment embeddedFragment;
    private WebAppFragment backFragment;
    private WebAppFragment overlayFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a context that is not an
     * Activity. "from" becomes the back button's label.
     */
    public static void startEmbeddedWebApp(Context context, String url, String from, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", 10);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWebAppWithBack(Context context, String url, String from, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", 20);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWebAppOverlay(Context context, String url, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // An empty string rather than null makes WebAppFragment show a back button with empty text
        // instead of hiding the left switcher.
        intent.putExtra("from", "");
        intent.putExtra("type", 30);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "handleIntent failed: no intent!");
            finish();
            return;
        }

        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String from = intent.getStringExtra("from");
        // An intent without a type is treated as an embedded app (10).
        int type = intent.getIntExtra("type", 10);
        // An empty url or title finishes the activity, even when it arrives through onNewIntent to
        // a running screen.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "handleIntent failed: invalid url({})", url);
            finish();
            return;
        } else if (TextUtils.isEmpty(title)) {
            Log.e(TAG, "handleIntent failed: invalid title({})", title);
            finish();
            return;
        }

        FragmentManager manager = getSupportFragmentManager();

        final WebAppFragment fragment;
        final WebAppManager appMgr;
        final boolean backEnabled;
        switch (type) {
            case 10: // embedded app
                // Each fragment is created once per activity instance and reused by later intents.
                // Its back listener is fixed when it is created.
                if (embeddedFragment == null) {
                    embeddedFragment = new WebAppFragment();
                    embeddedFragment.setBackListener(finishListener);
                }
                fragment = embeddedFragment;
                // backEnabled false makes WebViewHelper.setup return early, so this mode loads
                // without the user agent suffix, cookies or bridge objects.
                appMgr = WebAppManagerFactory.getInstance().getEmbeddedAppManager();
                backEnabled = false;
                break;
            case 20: // app with back button
                if (backFragment == null) {
                    backFragment = new ActionBarBackFragment();
                    backFragment.setBackListener(finishListener);
                }
                fragment = backFragment;
                // Types 20 and 30 share the sorted subscription manager and enable back, which
                // lets setup run.
                appMgr = WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager();
                backEnabled = true;
                break;
            case 30: // overlay opened from another app
                if (overlayFragment == null) {
                    overlayFragment = new WebAppFragment();
                    // The overlay uses backListener, so back removes the overlay and shows the
                    // back fragment instead of closing the screen.
                    overlayFragment.setBackListener(backListener);
                }
                fragment = overlayFragment;
                appMgr = WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager();
                backEnabled = true;
                break;
            default:
                Log.e(TAG, "handleIntent failed: invalid type({})", type);
                finish();
                return;
        }

        Log.d(TAG, "handleIntent(url={}, title={}, from={})...", url, title, from);
        WebAppContract.ViewData viewData = new WebAppContract.ViewData(backEnabled, url, title, from);
        // A new presenter replaces the fragment's previous one through setView and setPresenter,
        // so onViewCreated or reload reads the latest url, title and from.
        WebAppContract.Presenter presenter = new WebAppPresenter(viewData, appMgr);
        presenter.setView(fragment);
        WebAppFragment wenApp = (WebAppFragment) manager.findFragmentById(R.id.webapp_content);
        FragmentTransaction transaction = manager.beginTransaction();
        // isAdded stops a fragment already in the manager from being added twice.
        if (!fragment.isAdded()) {
            transaction.add(R.id.webapp_content, fragment);
        }

        // If the same fragment is already in the container, it reloads with the new data. If
        // another one is there, that one is hidden and this one shown. If the container is empty,
        // the add alone is committed. For example, a type 20 intent followed by type 30 hides
        // backFragment and adds and shows overlayFragment.
        if (wenApp == fragment) {
            fragment.reload();
        } else if (wenApp != null) {
            transaction.hide(wenApp).show(fragment);
        }

        transaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);
        Log.d(TAG, "onCreate(savedInstanceState={}, intent={})...", savedInstanceState, getIntent());
        // Only a fresh start reads the launch intent. On restore, only fragments already held in
        // fields get their listeners set again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            if (embeddedFragment != null) {
                embeddedFragment.setBackListener(finishListener);
            }

            if (backFragment != null) {
                backFragment.setBackListener(finishListener);
            }

            if (backFragment != null) {
                backFragment.setBackListener(backListener);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent...");
        super.onNewIntent(intent);
        // A running instance switches to the fragment for the new intent's type.
        handleIntent(intent);
    }

    /**
     * Closes the whole activity when back is pressed.
     */
    private final WebAppFragment.ActionBarBackListener finishListener = new WebAppFragment.ActionBarBackListener() {

        @Override
        public void onBackPressed() {
            finish();
        }
    };

    private final WebAppFragment.ActionBarBackListener backListener = new WebAppFragment.ActionBarBackListener() {

        @Override
        public void onBackPressed() {
            FragmentManager manager = getSupportFragmentManager();
            // With no back fragment there is nothing to return to, so the activity closes.
            // Otherwise the overlay is removed and the back fragment shown. The field keeps the
            // removed overlay, and a later type 30 intent adds it again because isAdded is then
            // false.
            if (backFragment == null) {
                finish();
            } else {
                manager.beginTransaction().remove(overlayFragment).show(backFragment).commit();
            }
        }
    };
}
