package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.app.LocationServiceFactory;

/**
 * The location service of the map the SDK is built with.
 */
public class LocationServiceFactoryImpl implements LocationServiceFactory {
}
