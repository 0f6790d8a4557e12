package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.ContactsHeadViewProvider;
import com.belrazo.binder.ui.provider.PushNotificationProvider;

/**
 * Partner services that a host may plug in: its own push notifications, a cloud storage to import
 * files from, and contact sources shown in the contacts list.
 */
public interface PartnerServiceFactory {

    PushNotificationProvider getPushNotificationProvider();

    CloudStorageServiceProvider getCloudStorageProvider();

    ContactServiceProvider getGoogleContactsProvider();

    ContactServiceProvider getDeviceContactsProvider();

    ContactsHeadViewProvider getContactsHeadViewProvider();
}
