package com.belrazo.binder.ui.app;

/**
 * Makes the tabs of the SDK's own main screen; the host may set its own.
 */
public interface MainTabsFactory {
}
