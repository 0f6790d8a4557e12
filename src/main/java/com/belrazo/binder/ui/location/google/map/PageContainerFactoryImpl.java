package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.page.PageContainerFactoryBase;

/**
 * The page views of the SDK with the map's location pages: the map can't be had here, so pages
 * are shown by the page type's container of the base factory (a location page has none).
 */
public class PageContainerFactoryImpl extends PageContainerFactoryBase {
}
