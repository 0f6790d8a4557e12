/*
 * Supplies the server endpoints and fixed client settings the binder layer asks for through
 * BizServerProvider. It is built either from one base domain or from explicit https and wss URLs,
 * and the unused constructor fields stay null. A single lazily created inner provider reads those
 * final fields. When a base domain is set, it gets a scheme prefix and takes priority over the
 * explicit URLs.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;

import org.apache.commons.lang3.StringUtils;

public class SDKBizServerFactory implements BizServerFactory {
    private final String baseDomain;
    private final String httpsDomain;
    private final String wssDomain;
    private ProviderImpl provider;
    public SDKBizServerFactory(String baseDomain) {
        this.baseDomain = baseDomain;
        httpsDomain = null;
        wssDomain = null;
    }

    /**
     * Leaves baseDomain null, so the provider returns these two URLs unchanged.
     */
    public SDKBizServerFactory(String https, String wss) {
        baseDomain = null;
        httpsDomain = https;
        wssDomain = wss;
    }

    @Override
    public BizServerProvider getProvider() {
        // The outer check skips locking once the provider exists; the inner check under the lock
        // keeps a second thread from replacing it.
        if (provider == null) {
            synchronized (ProviderImpl.class) {
                if (provider == null) {
                    provider = new ProviderImpl();
                }
            }
        }
        return provider;
    }

    private class ProviderImpl implements BizServerProvider {

        @Override
        public String getDomainUrl() {
            return !StringUtils.isEmpty(baseDomain) ? "https://" + baseDomain : httpsDomain;
        }

        @Override
        public String getWssUrl() {
            return !StringUtils.isEmpty(baseDomain) ? "wss://" + baseDomain : wssDomain;
        }

        @Override
        public String getUserAgent() {
            return "Vendor SDK";
        }

        @Override
        public int getVersionCode() {
            return 180622;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }

        @Override
        public String getResourceServerCN() {
            // Picks one of two fixed resource-server URLs by whether baseDomain or httpsDomain
            // ends with the given suffix; wssDomain is not consulted. getResourceServerUS below
            // applies the same test.
            return (!StringUtils.isEmpty(baseDomain) && baseDomain.endsWith("altdomain.example")) || (!StringUtils.isEmpty(httpsDomain) && httpsDomain.endsWith("altdomain.example")) ?
                    "https://rscn.altdomain.example" : "https://rscn.vendor.example";
        }

        @Override
        public String getResourceServerUS() {
            return (!StringUtils.isEmpty(baseDomain) && baseDomain.endsWith("altdomain.example")) || (!StringUtils.isEmpty(httpsDomain) && httpsDomain.endsWith("altdomain.example")) ?
                    "https://rsc.altdomain.example": "https://rsc.vendor.example";
        }

        @Override
        public String getDomainEmail() {
            return SDKConstant.BINDER_EMAIL_DOMAIN;
        }
    }
}
