package com.belrazo.binder;

/**
 * The binder SDK's build constants: the meet server's domain (host and port, without a scheme),
 * which is the platform's chat server on this machine, and the domain of binders' e-mail
 * addresses.
 */
public class SDKConstant {
    public static final String BOARD_DOMAIN_URL = "127.0.0.1:18080";

    public static final String BINDER_EMAIL_DOMAIN = "binder.127.0.0.1";
}
