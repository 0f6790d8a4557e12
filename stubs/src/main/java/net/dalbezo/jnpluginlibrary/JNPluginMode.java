package net.dalbezo.jnpluginlibrary;

/**
 * Stand-in for the plugin library's loaded plugin (the library can't be had): the light app a
 * plugin belongs to.
 */
public class JNPluginMode {
    private final String appKey;

    public JNPluginMode(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
