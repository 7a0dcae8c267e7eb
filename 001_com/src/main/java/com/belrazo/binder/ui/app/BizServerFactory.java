package com.belrazo.binder.ui.app;

/**
 * Set by the host (ChatClient.setupDomain) before the core SDK starts; gives the server to use.
 */
public interface BizServerFactory {

    BizServerProvider getProvider();
}
