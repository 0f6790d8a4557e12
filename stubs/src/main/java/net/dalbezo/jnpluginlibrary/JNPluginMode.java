package net.dalbezo.jnpluginlibrary;

/**
 * Stand-in for the JS-bridge plug-in loader's record of one loaded plug-in (the real loader can't be had): the
 * plug-in package's key.
 */
public class JNPluginMode {

    private final String appKey;

    JNPluginMode(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
