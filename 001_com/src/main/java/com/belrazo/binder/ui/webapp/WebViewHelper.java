/*
 * Prepares a WebView to load a web app page. It appends an app identifier to the user agent, puts
 * the c_user and token cookies on the page's host and exposes two JavaScript objects. setup does
 * all three only when the view data has backEnabled true, and otherwise leaves the WebView
 * unchanged. Callers run it just before loadUrl so the cookies are in place for the request.
 */
package com.belrazo.binder.ui.webapp;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.core.webapp.JavaScriptInterfaceMap;

import java.net.URL;

public abstract class WebViewHelper {
    public static void setup(Context context, WebView webView, WebAppContract.Presenter presenter) {
        if (!presenter.getViewData().isBackEnabled()) {
            return;
        }
        final WebSettings settings = webView.getSettings();

        appendUserAgent(settings, getUserAgentSuffix());
        setCookies(context, webView, presenter);
        addJavascriptInterfaces(webView, presenter);
    }

    private static void appendUserAgent(WebSettings settings, String userAgentSuffix) {
        String userAgent = settings.getUserAgentString();
        // The suffix is appended after one space to whatever user agent the settings hold at that
        // moment.
        userAgent += " " + userAgentSuffix;
        settings.setUserAgentString(userAgent);
    }

    private static void setCookies(Context context, WebView webView, WebAppContract.Presenter presenter) {
        String url = presenter.getViewData().getUrl();
        String host;
        try {
            host = new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
            host = url;
        }
        final String DOMAIN = "domain";
        final String PATH = "path";
        // Gives, for example, "domain=example.com;path=/", appended to each cookie below.
        String domainPath = DOMAIN + "=" + host + ";" +
                PATH + "=" + "/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the two new cookies are set. The new ones carry no
        // expiry, so they are session cookies too.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, "c_user=" + presenter.getCuser() + ";" + domainPath);
        cookieManager.setCookie(url, "token=" + presenter.getToken() + ";" + domainPath);
        // Before Lollipop, cookies are saved through CookieSyncManager. From Lollipop on, flush
        // saves them, and third-party cookies are allowed for this WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        }
    }

    private static void addJavascriptInterfaces(WebView webView, WebAppContract.Presenter presenter) {
        final String OBJECT_NAME = "appIntegration";
        // The map records under appIntegration a call target naming the listener's
        // onMessagePosted, and the map itself is exposed under its own object name.
        JavaScriptInterfaceMap map = new JavaScriptInterfaceMap();
        map.add(OBJECT_NAME, "android_object_postMessageListener.onMessagePosted", null);
        // The injected objects are reachable from page scripts only with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(map, map.getObjectName());
        // The page calls this name to reach PostMessageListener.onMessagePosted.
        webView.addJavascriptInterface(presenter.getPostMessageListener(), "android_object_postMessageListener");
    }

    private static String getUserAgentSuffix() {
        String pkgName = "ExampleApp";
        String os = "Android";
        String appVersion = "5.0.63.0729";
        // Builds name(os)/version, which is appended to the user agent.
        return pkgName + "(" + os + ")/" + appVersion;
    }
}
