/*
 * Hosts the embedded app home page in a WebView inside a tab fragment. The constructor wraps the
 * view data (back enabled, home URL, localized title) in a WebAppPresenter and calls setView,
 * which calls back setPresenter, so the presenter exists before onCreateContent reads it.
 * onCreateContent sets up the action bar and WebView, runs WebViewHelper.setup, loads the URL and
 * shows progress until the chrome client reports 100. Messages the page posts reach openNewUrl
 * through PostMessageListener, which starts a WebAppActivity only while the fragment is visible to
 * the user.
 */
package com.belrazo.binder.ui.webapp;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.util.Log;

public class EmbeddedAppFragment extends com.belrazo.binder.ui.base.BaseFragment implements WebAppContract.View {
    private static final String TAG = "a";
    private WebView webView;
    private WebAppContract.Presenter presenter;
    private boolean userVisible = false;
    /**
     * Keeps every link navigation inside this WebView, whatever its scheme, by loading it here and
     * returning true.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


    };

    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress reaches 100 when the page has loaded, and only then is the spinner from
            // onCreateContent hidden.
            if (newProgress == 100) {
                hideProgress();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, "onConsoleMessage: line={}, msg={}", consoleMessage.lineNumber(), consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    public EmbeddedAppFragment() {

        // Passing true for backEnabled is what lets WebViewHelper.setup go on to set the user
        // agent, cookies and bridge. With false it returns at once.
        WebAppContract.ViewData viewData = new WebAppContract.ViewData(true,
                ApplicationDelegate.getInstance().getEmbeddedAppHomeUrl(),
                ApplicationDelegate.getString(R.string.Embedded_App));
        WebAppContract.Presenter webAppPresenter = new WebAppPresenter(viewData,
                WebAppManagerFactory.getInstance().getEmbeddedAppManager());
        // setView builds the PostMessageListener bound to this fragment and then calls
        // setPresenter, the only place the presenter field is assigned.
        webAppPresenter.setView(this);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_tab_portal);
        setRetainInstance(true);
        Log.d(TAG, "onCreateViewLazy...");
        ActionBarView actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(presenter.getViewData().getTitle());
        actionBar.hideLeftSwitcher();
        actionBar.setVisibility(View.VISIBLE);

        webView = (WebView) super.findViewById(R.id.webview);
        AndroidUtils.checkWebView(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources inside https pages. The setting exists only from Lollipop on.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // If setup or loading throws, the exception is printed and showProgress is skipped.
        try {
            WebViewHelper.setup(getContext(), webView, presenter);
            webView.loadUrl(presenter.getViewData().getUrl());
            showProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentHidden() {
        Log.d(TAG, "onPauseLazy...");
        webView.onPause();
    }

    @Override
    public void onFragmentShown() {
        Log.d(TAG, "onResumeLazy...");
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy...");
        // Destroying releases the WebView's resources, and clearing the field keeps the destroyed
        // view from being used again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void openNewUrl(String url, String title) {
        Log.d(TAG, "openNewUrl(url={}, title={})...", url, title);
        // userVisible follows setUserVisibleHint, so a page in a tab that is not on screen cannot
        // start a new screen. This tab's title is passed as "from" so the new screen's back button
        // shows it.
        if (userVisible) {
            WebAppActivity.startEmbeddedWebApp(getActivity(), url, presenter.getViewData().getTitle(), title);
        }
    }

    @Override
    public void setPresenter(WebAppContract.Presenter presenter) {
        Log.d(TAG, "setPresenter...");
        this.presenter = presenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }
}
