package com.belrazo.isdk;

/**
 * A class holding basic configurations to initialize {@link MxBinderSdk}
 */
public class BinderSdkConfig {
    /**
     * Application name
     */
    public String appName;

    /**
     * Sdk cache path
     */
    public String cachePath;

    /**
     * The WebSocket domain name
     */
    public String domainWss;

    /**
     * The http domain name
     */
    public String domainUrl;

    /**
     * isCrossDCEnable
     */
    public boolean isCrossDCEnable;

    /**
     * domainResourceURL for China
     */
    public String domainResourceURL_CN;

    /**
     * domainResourceURL for US
     */
    public String domainResourceURL_US;

    /**
     * decide whether to receive push notification when user disconnect in static mode
     */
    public boolean isLongConnectionPushNotificationOff;

    /**
     * decide whether to receive subscription data
     */
    public boolean isSubscriptionDataOff;

    /**
     * the domain name for email
     */
    public String domainEmail;

    /**
     * enable or disable proxy for http
     */
    public boolean hasProxy;

    /**
     * The proxy config
     */
    public BinderSdkProxyConfig proxyConfig;
    
    /**
     * nativeLibraryDir
     */
    public String nativeLibraryDir;

    /**
     * Debug string of every field, each wrapped in [ ] so a null shows as [null] and an empty
     * string as []. A null proxyConfig prints as "n/a", so a config without a proxy can still be
     * logged.
     */
    @Override
    public String toString() {
        // The output includes the proxy config's own toString, so it carries whatever proxy
        // details that method prints.
        return "appName=[" + appName + "], cachePath=[" + cachePath
                + "], domainWss=[" + domainWss + "]," + " domainUrl=["
                + domainUrl + "], isCrossDCEnable=[" + isCrossDCEnable
                + "], domainResourceURL_CN=[" + domainResourceURL_CN
                + "], domainResourceURL_US=[" + domainResourceURL_US
                + "], isLongConnectionPushNotificationOff=["
                + isLongConnectionPushNotificationOff
                + "], isSubscriptionDataOff=["
                + isSubscriptionDataOff
                + "], domainEmail=["
                + domainEmail
                + "], hasProxy=["
                + hasProxy
                + "], proxy config=["
                + (proxyConfig == null ? "n/a" : proxyConfig.toString())
                + "]"
                + "nativeLibraryDir=["
                + nativeLibraryDir
                + "]";
    }
}
