package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.page.PageContainerFactory;

/**
 * The page views of the SDK with the map's location pages: the map can't be had here, so pages
 * are shown as by the default factory.
 */
public class PageContainerFactoryImpl extends PageContainerFactory {
}
