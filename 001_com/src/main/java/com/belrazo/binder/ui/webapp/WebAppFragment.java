/*
 * Shows a web page under an action bar whose title and back button come from the presenter's
 * ViewData. The presenter must be set through WebAppPresenter.setView before onViewCreated, which
 * configures the WebView and loads the first page through openUrl. reload and openNewUrl also go
 * through openUrl, which updates the action bar, runs WebViewHelper.setup again and loads. Taps on
 * the back text go to whichever ActionBarBackListener WebAppActivity set.
 */
package com.belrazo.binder.ui.webapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class WebAppFragment extends MXFragment implements WebAppContract.View {
    private static final String TAG = WebAppFragment.class.getSimpleName();
    protected ActionBarView actionBar;
    private WebView webView;
    private WebAppContract.Presenter presenter;
    private ActionBarBackListener backListener;
    /**
     * Clicks reach the back listener only when the clicked view's id is btn_left_text and a
     * listener has been set.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_left_text && backListener != null) {
                backListener.onBackPressed();
            }
        }
    };
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https load in this WebView. Any other scheme goes to an ACTION_VIEW intent.
            // If starting that throws, false lets the WebView try the URL itself.
            if (url == null) {
                return false;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.d(TAG, "shouldOverrideUrlLoading: unable to handle " + url);
                    return false;
                }
            }
        }


    };

    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                hideProgress();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps its presenter and back listener
        // fields.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webapp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = view.findViewById(R.id.webapp_action_bar);
        actionBar.setOnClickListener(backClickListener);

        webView = view.findViewById(R.id.webapp_webview);
        AndroidUtils.checkWebView(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // JavaScript is enabled here in every mode, but the bridge objects are added only when
        // setup runs.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // presenter must already be set here. WebAppActivity calls setView before committing the
        // transaction that adds this fragment.
        openUrl(presenter.getViewData().getUrl(),
                presenter.getViewData().getTitle(),
                presenter.getViewData().getFrom());
    }

    @Override
    public void setPresenter(WebAppContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming follow the fragment's lifecycle.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void openNewUrl(final String url, final String title) {
        // The page's bridge calls this off the UI thread, so the views are touched in a post.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                // An empty from keeps a visible back button with no label, where null would hide
                // it.
                openUrl(url, title, "");
            }
        });
    }

    private void openUrl(String url, String title, String from) {
        updateActionBar(title, from);
        try {
            // setup runs before every load. Its cookies use the presenter's view data URL, not the
            // url being loaded here.
            WebViewHelper.setup(getContext(), webView, presenter);
            webView.loadUrl(url);
            Log.d(TAG, "openUrl: load url({})", url);
        } catch (Exception e) {
            // On failure the action bar has already been updated even though nothing loads.
            e.printStackTrace();
        }

    }

    private void updateActionBar(String title, String from) {
        actionBar.setTitle(title);
        // Only null hides the left switcher. Any other value, including an empty string, shows a
        // back button with that text.
        if (from == null) {
            actionBar.hideLeftSwitcher();
        } else {
            actionBar.showBackButtonWithTitle(from);
        }
        actionBar.setVisibility(View.VISIBLE);
    }

    public void setBackListener(ActionBarBackListener backListener) {
        this.backListener = backListener;
    }

    public interface ActionBarBackListener {
        void onBackPressed();
    }

    /**
     * Loads the url of the presenter's view data again.
     */
    public void reload() {
        // WebAppActivity calls this when the same fragment is shown again with a new presenter, so
        // the new url, title and from take effect.
        openUrl(presenter.getViewData().getUrl(),
                presenter.getViewData().getTitle(),
                presenter.getViewData().getFrom());
    }
}
