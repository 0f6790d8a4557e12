package com.belrazo.binder.ui.app;

/**
 * Makes the provider of the chat server the engine talks to.
 */
public interface BizServerFactory {

    BizServerProvider getProvider();
}
