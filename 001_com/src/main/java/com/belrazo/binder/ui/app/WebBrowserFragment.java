/*
 * Opens a web address inside the app in an embedded WebView. open() puts the address into the
 * fragment's arguments and asks UIDevice to show this fragment in an MXStackActivity.
 * onViewCreated turns on JavaScript and DOM storage, blocks file URLs from reading other files,
 * keeps link navigation inside the view, and then either restores saved state or loads the
 * address. The same webView field is used for saving state, going back and teardown, and
 * onDestroyView nulls it, so each of those steps checks it for null first.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A link opened inside the app: a web view in a stack screen, titled with the page's title.
 * Back goes back in the page's history first; the right button closes the screen.
 */
public class WebBrowserFragment extends MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener, MXActivity.IBackPressedListener {

    public static final String ARG_URL = "url";

    private WebView webView;

    public static void open(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXStackActivity.class,
                WebBrowserFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is also stored in mRootView, a field inherited from MXFragment.
        return mRootView = inflater.inflate(R.layout.activity_web_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webview);
        AndroidUtils.checkWebView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps each followed link inside this
                // web view instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is set only when the host is an MXStackActivity and the page has a
                // non-empty title, so a page without a title leaves the bar's title unchanged.
                if (getActivity() instanceof MXStackActivity && !TextUtils.isEmpty(view.getTitle())) {
                    ActionBarView bar = ((MXStackActivity) getActivity()).getActionBarView();
                    if (bar != null) {
                        bar.setTitle(view.getTitle());
                    }
                }
            }
        });
        // Restored state brings back the page history, so back still steps through earlier pages
        // after the screen is recreated. The address argument is used only on a fresh start, and a
        // missing or empty address leaves a blank view.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null once onDestroyView has run, so a state save after that stores nothing.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The view is destroyed before the parent tears down, and the field is nulled so
            // onBack and state saving then skip it.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        // isRoot is ignored, so every use hides the left switcher and shows a Close text button on
        // the right.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftSwitcher();
                actionBarView.showRightTextRegular(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button reacts; any other view id is ignored.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public boolean onBack() {
        // Returns true only after stepping back in the page's history. It returns false when the
        // view is gone or there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
