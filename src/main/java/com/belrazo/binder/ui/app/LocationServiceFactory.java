package com.belrazo.binder.ui.app;

/**
 * Makes the location service used to share a place; the host sets one for its map.
 */
public interface LocationServiceFactory {
}
