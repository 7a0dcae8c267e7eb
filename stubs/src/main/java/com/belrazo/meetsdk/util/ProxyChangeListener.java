/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. Hears the system's
 * proxy change broadcast and tells its delegate.
 */
package com.belrazo.meetsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;

public final class ProxyChangeListener {

    public interface Delegate {
        void proxySettingsChanged();
    }

    private final Context context;
    private final Delegate delegate;
    private BroadcastReceiver receiver;

    private ProxyChangeListener(Context context, Delegate delegate) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.delegate = delegate;
    }

    public static ProxyChangeListener create(Context context, Delegate delegate) {
        return new ProxyChangeListener(context, delegate);
    }

    public void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (delegate != null) {
                    delegate.proxySettingsChanged();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Proxy.PROXY_CHANGE_ACTION));
    }
}
