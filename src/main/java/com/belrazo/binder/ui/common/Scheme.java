package com.belrazo.binder.ui.common;

/**
 * The schemes of image uris: wrap turns a path (or a resource id) into a uri of the scheme.
 */
public enum Scheme {
    FILE("file"),
    ANDROID_RESOURCE("android.resource");

    private final String uriPrefix;

    Scheme(String scheme) {
        this.uriPrefix = scheme + "://";
    }

    public String wrap(String path) {
        return uriPrefix + path;
    }
}
