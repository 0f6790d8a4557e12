package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Makes the location service used to share a place; the host sets one for its map.
 */
public interface LocationServiceFactory {

    /** A new provider of the map in use; null when that map is not in the build. */
    LocationServiceProvider getLocationProvider();
}
