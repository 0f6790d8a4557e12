package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatConfigHelper;

/**
 * The location service of the map the SDK is built with: the map the chat's config asks for (ChatConfig.setMapType).
 * Only the Tencent map's provider is in this build; another map gives none.
 */
public class LocationServiceFactoryImpl implements LocationServiceFactory {

    @Override
    public LocationServiceProvider getLocationProvider() {
        if (ChatConfigHelper.getMapType() == ChatConfig.MapType.TENCENT_MAP) {
            return new com.belrazo.binder.ui.location.tencent.map.LocationServiceProviderImpl();
        }
        return null;
    }
}
