/*
 * Shows a page in a WebView. A type-60 page with an address loads that address; otherwise the
 * page's background file is loaded from local storage, downloaded first when it is missing. The
 * loaded flag stops each later attach from loading again, and reload clears it. The pause, resume
 * and destroy calls pass straight through to the WebView.
 */
package com.belrazo.binder.ui.page.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.util.Log;

import java.io.File;

/**
 * Shows a note page (type 20, its HTML file) or a web page (type 60, its address) in a web view.
 */
public class WebPageContainer extends PageContainer {
    private static final String TAG = "WebPageContainer";

    private final WebView webView;
    private boolean loaded;

    @SuppressLint("SetJavaScriptEnabled")
    public WebPageContainer(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.WHITE);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once loading has started, attaching again, such as after the pager recycles the view,
        // does not load again.
        if (!loaded) {
            load();
        }
    }

    private void load() {
        EntityBase entity = getPage();
        if (!(entity instanceof BinderPage)) {
            return;
        }
        BinderPage page = (BinderPage) entity;
        if (page.getType() == 60 && !TextUtils.isEmpty(page.getUrl())) {
            // Set before loading, since an address needs no download.
            loaded = true;
            webView.loadUrl(page.getUrl());
            return;
        }
        String path = page.getBackgroundPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            showFile(path);
        } else {
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String requestId, long bytes, long total) {
                }

                @Override
                public void onComplete(String requestId, String downloaded) {
                    // loaded is set only in showFile, so a failed download leaves it false and the
                    // next attach tries again.
                    post(() -> showFile(downloaded));
                }

                @Override
                public void onError(String requestId, int errorCode, String message) {
                    // Only logged; the view stays blank.
                    Log.e(TAG, "download page: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Shows the page again as it now is (a note saved by the editor).
     */
    public void reload() {
        // Cleared so load runs again even though the page was loaded before.
        loaded = false;
        load();
    }

    private void showFile(String path) {
        // An empty path is ignored and loaded stays false.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        loaded = true;
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(new File(path)).toString());
    }

    /**
     * The page as shown, to share it as a picture.
     */
    public Bitmap saveAsBitMap() {
        // At least 1 pixel each way, since createBitmap throws on a zero size before layout.
        int width = Math.max(1, webView.getWidth());
        int height = Math.max(1, webView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent areas of the page come out white rather than black.
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
    }
}
