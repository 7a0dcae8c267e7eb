package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.PushNotificationProvider;

/**
 * Services of the host's partners: push notifications and cloud storage to import files from.
 * Either may be null when the host has none.
 */
public interface PartnerServiceFactory {

    PushNotificationProvider getPushNotificationProvider();

    CloudStorageServiceProvider getCloudStorageProvider();
}
