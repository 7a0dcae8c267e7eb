package com.belrazo.binder.ui.app;

import android.app.Application;

import com.belrazo.binder.R;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.LinkConfig;

/**
 * The program's Application. Sets the SDK up in the order its public face asks for: initialize
 * with this application, then the domain to link against, which the setting
 * {@code R.string.server_domain} names (this machine by default).
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ChatClient.initialize(this);
        String domain = getString(R.string.server_domain);
        ChatClient.setupDomain(domain, null, null, new LinkConfig());
    }
}
