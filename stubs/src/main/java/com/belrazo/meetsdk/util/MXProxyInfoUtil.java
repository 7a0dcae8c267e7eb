/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The device's HTTP
 * proxy as the system reports it, with the user name and password the user gave for it.
 */
package com.belrazo.meetsdk.util;

import android.text.TextUtils;

import com.belrazo.mxtp.NetworkProxy;

public final class MXProxyInfoUtil {
    private static final MXProxyInfoUtil INSTANCE = new MXProxyInfoUtil();

    private String targetUrl;
    private NetworkProxy proxy;
    private String userName;
    private String password;

    private MXProxyInfoUtil() {
    }

    public static MXProxyInfoUtil getInstance() {
        return INSTANCE;
    }

    /** The server the proxy is looked up for; reads the proxy now. */
    public void initWithTargetUrl(String url) {
        targetUrl = url;
        resetProxyInfo();
    }

    /** Reads the system proxy again (https for an https server, else http); null when none. */
    public synchronized void resetProxyInfo() {
        boolean https = targetUrl == null || targetUrl.startsWith("https");
        String host = System.getProperty(https ? "https.proxyHost" : "http.proxyHost");
        String port = System.getProperty(https ? "https.proxyPort" : "http.proxyPort");
        if (TextUtils.isEmpty(host)) {
            host = System.getProperty("http.proxyHost");
            port = System.getProperty("http.proxyPort");
        }
        if (TextUtils.isEmpty(host)) {
            proxy = null;
            return;
        }
        NetworkProxy p = new NetworkProxy();
        p.proxy = host;
        try {
            p.port = TextUtils.isEmpty(port) ? 80 : Integer.parseInt(port);
        } catch (NumberFormatException e) {
            p.port = 80;
        }
        p.httpEnabled = true;
        p.httpsEnabled = https;
        p.name = userName;
        p.pass = password;
        p.authorization = !TextUtils.isEmpty(userName);
        proxy = p;
    }

    public synchronized NetworkProxy getProxy() {
        return proxy;
    }

    /** Keeps the credentials for the proxy. */
    public synchronized void setUserNamePass(String user, String pass) {
        userName = user;
        password = pass;
        if (proxy != null) {
            proxy.name = user;
            proxy.pass = pass;
            proxy.authorization = !TextUtils.isEmpty(user);
        }
    }

    /** Forgets the proxy credentials. */
    public synchronized void clearPreference() {
        setUserNamePass(null, null);
    }
}
