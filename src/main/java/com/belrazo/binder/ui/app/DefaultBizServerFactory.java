/*
 * Supplies a fixed server setup built from SDKConstant: HTTPS and WSS addresses on the same board
 * domain, cross-datacenter access off, and both regional resource servers equal to the domain
 * address.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.SDKConstant;

/**
 * The chat server of the build (SDKConstant.BOARD_DOMAIN_URL), used until the host sets another
 * factory.
 */
public class DefaultBizServerFactory implements BizServerFactory {

    /**
     * One provider is made with the factory and the same one is returned on every getProvider
     * call.
     */
    private final BizServerProvider provider = new BizServerProvider() {
        @Override
        public String getDomainUrl() {
            return "https://" + SDKConstant.BOARD_DOMAIN_URL;
        }

        @Override
        public String getWssUrl() {
            return "wss://" + SDKConstant.BOARD_DOMAIN_URL;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }

        @Override
        public String getResourceServerCN() {
            return getDomainUrl();
        }

        @Override
        public String getResourceServerUS() {
            return getDomainUrl();
        }

        @Override
        public String getDomainEmail() {
            return SDKConstant.BINDER_EMAIL_DOMAIN;
        }

        @Override
        public String getUserAgent() {
            return "Belrazo SDK";
        }

        // The version code is a constant zero here.
        @Override
        public int getVersionCode() {
            return 0;
        }
    };

    @Override
    public BizServerProvider getProvider() {
        return provider;
    }
}
