package com.belrazo.binder.ui.base;

/**
 * A fragment that gives its host the configuration of the action bar.
 */
public interface SimpleBarConfigurationFactory {

    SimpleBarConfiguration getBarConfiguration(boolean rootFragment);
}
