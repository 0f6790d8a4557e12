/*
 * Reads the installed app's version name from the package manager, using the context held by
 * ApplicationDelegate.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The version name of the installed app.
 */
public class DefaultVersionFactory implements AppVersionFactory {

    @Override
    public VersionProvider getVersionProvider() {
        // A new provider is made on each call; the name is looked up at each getVersionName call,
        // and null comes back when the package can't be found.
        return new VersionProvider() {
            @Override
            public String getVersionName() {
                Context context = ApplicationDelegate.getContext();
                try {
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        };
    }
}
