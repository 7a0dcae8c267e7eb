/*
 * Shows either an HTML string or a URL in a zoomable WebView, taking them from the fragment
 * arguments "bbcode" and "img_url". The string wins when both are present, and with neither the
 * WebView stays blank. The action bar shows a Close text button, and a click carrying that
 * button's id calls UIDevice.destroyAdaptiveUI for the host activity.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BBCodePreviewFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    private WebView webView;

    /**
     * Returns null when the fragment has no arguments, which onViewCreated handles the same way as
     * an empty string.
     */
    private String getBbcode() {
        if (super.getArguments() == null)
            return null;
        return super.getArguments().getString("bbcode");
    }

    private String getImgUrl() {
        if (super.getArguments() == null)
            return null;
        return super.getArguments().getString("img_url");
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Also stores the inflated view in the inherited mRootView field.
        return mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        webView = (WebView) contentView.findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // Zoom support together with the built-in controls lets the user zoom a page or image that
        // is larger than the screen.
        webSettings.setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        AndroidUtils.checkWebView(webView);

        String bbcode = getBbcode();
        if (!TextUtils.isEmpty(bbcode)) {
            // loadDataWithBaseURL treats the string as the page content itself, not as a url.
            webView.loadDataWithBaseURL(null, bbcode, "text/html", "utf-8", null);
        } else {
            String imgUrl = getImgUrl();
            if (!TextUtils.isEmpty(imgUrl))
                webView.loadUrl(imgUrl);
        }
    }

    @Nullable
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean createOption) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(@NonNull ActionBarView actionBarView) {
                actionBarView.showRightTextRegular(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the right text button configured in getBarConfiguration is handled; other clicks
        // are ignored.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
