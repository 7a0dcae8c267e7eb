package com.belrazo.binder.ui.provider;

/**
 * The host's push service: told when the user comes online (register the device) and when the
 * user signs out (unregister it).
 */
public interface PushNotificationProvider {

    void registered();

    void unregistered();
}
