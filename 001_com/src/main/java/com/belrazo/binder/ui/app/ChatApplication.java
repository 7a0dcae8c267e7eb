package com.belrazo.binder.ui.app;

import android.app.Application;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInFileServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.LinkConfig;

/**
 * The program's Application. Sets the SDK up in the order its public face asks for: initialize
 * with this application, then the server to link against, on the machine that the setting
 * {@code R.string.server_domain} names (this machine by default). The stand-in server serves its
 * files over plain http on a port of its own there, so the program links to that address rather
 * than to the domain alone (which the SDK reads as https on the default port).
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ChatClient.initialize(this);
        String url = StandInFileServer.start(getString(R.string.server_domain));
        ChatClient.setupDomain(null, url, url.replaceFirst("^http", "ws"), new LinkConfig());
    }
}
