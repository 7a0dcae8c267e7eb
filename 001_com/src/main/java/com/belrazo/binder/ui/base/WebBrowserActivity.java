/*
 * Activity that shows a URL in a WebView, built on the MXActivity base. createIntent builds the
 * launching intent. onCreate inflates the layout, configures the WebView and cookies, loads the
 * URL from the intent and then calls the subclass hook initContent. Back presses step through the
 * WebView history before leaving the activity.
 */
package com.belrazo.binder.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;

public abstract class WebBrowserActivity extends MXActivity {

    protected WebView webView;

    public static Intent createIntent(Context context, String url) {
        // The concrete activity class is looked up through Navigator. The url extra is added only
        // when non-empty, and the nested primary_fragment_args bundle turns off MXActivity's
        // locale update.
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.WEB_BROWSER_ACTIVITY));
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        //do not update locale
        Bundle primaryArgs = new Bundle();
        primaryArgs.putBoolean(WebBrowserActivity.EXTRA_UPDATE_LOCALE,false);
        intent.putExtra("primary_fragment_args", primaryArgs);

        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK, since
        // that context has no task of its own.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_web_browser);

        webView = (WebView) super.findViewById(R.id.webview);
        AndroidUtils.checkWebView(webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, geolocation, and file and content access are enabled. Pages
        // loaded from file URLs may not reach other files or origins, and media can play without a
        // user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies and the mixed-content mode need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        Intent intent = super.getIntent();
        if (intent != null) {
            String currentUrl = null;
            currentUrl = intent.getStringExtra("url");

            // With no url extra nothing is loaded here, which leaves initContent to supply the
            // content.
            if (!TextUtils.isEmpty(currentUrl)) {
                webView.loadUrl(currentUrl);
            }
        }

        initContent();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    protected abstract void initContent();
}
