package com.belrazo.binder.ui.app;

/**
 * The server the app talks to: its addresses, and how the app names itself to it.
 */
public interface BizServerProvider {

    String getDomainUrl();

    String getWssUrl();

    /**
     * The app's name as sent to the server; also tells apart the hosts the UI adapts to.
     */
    String getUserAgent();

    int getVersionCode();

    boolean isCrossDCEnabled();

    String getResourceServerCN();

    String getResourceServerUS();

    /**
     * The domain of the chats' e-mail addresses.
     */
    String getDomainEmail();
}
