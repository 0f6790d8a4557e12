package com.belrazo.binder.ui.app;

/**
 * The chat server the engine talks to: its addresses, resource servers, e-mail domain and the
 * client's identity.
 */
public interface BizServerProvider {

    String getDomainUrl();

    String getWssUrl();

    boolean isCrossDCEnabled();

    String getResourceServerCN();

    String getResourceServerUS();

    String getDomainEmail();

    String getUserAgent();

    int getVersionCode();
}
