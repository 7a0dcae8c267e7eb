/*
 * Shows a tab that loads the user's stored portal page in an embedded web view with JavaScript on.
 * onCreateContent sets the layout before setupViews runs, so the views that setupViews looks up
 * already exist. Links open inside the same web view, and nothing is loaded when no portal URL is
 * stored.
 */
package com.belrazo.binder.ui.portal;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class PortalFragment extends BaseFragment implements View.OnClickListener {

	private WebView webView;
	private ActionBarView actionBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);
		setContentView(R.layout.fragment_tab_portal);
		setupViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setupViews() {
		actionBar = (ActionBarView) findViewById(R.id.navigation_bar);
		actionBar.setTitle(R.string.Portal);
		actionBar.hideLeftSwitcher();
		actionBar.hideRightFlipper();
		
		webView = (WebView) findViewById(R.id.webview);
		AndroidUtils.checkWebView(webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later, cached copies are used whenever present, even if stale, and the
			// network is used only when the cache has none.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// keep every navigation inside this web view
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true marks the load as handled here, since loadUrl above has already
				// started it.
				return true;
			}
		});
		// The portal URL kept for the signed-in user.
		String url = ApplicationDelegate.readPortalURLFromLocal(getActivity());
		// A null or empty stored URL leaves the web view blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
}
