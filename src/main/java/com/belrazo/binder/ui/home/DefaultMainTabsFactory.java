package com.belrazo.binder.ui.home;

import com.belrazo.binder.ui.app.MainTabsFactory;

/**
 * The default tabs of the SDK's main screen.
 */
public class DefaultMainTabsFactory implements MainTabsFactory {
}
