package com.belrazo.binder.ui.app;

/**
 * Tells the version of the host program (named in crash reports).
 */
public interface AppVersionFactory {

    VersionProvider getVersionProvider();

    interface VersionProvider {
        String getVersionName();
    }
}
