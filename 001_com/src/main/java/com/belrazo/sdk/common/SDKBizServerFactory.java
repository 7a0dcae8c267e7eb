/*
 * Supplies the server endpoints the SDK connects to, built either from a single domain or from an
 * explicit HTTPS URL plus a WebSocket URL. getProvider lazily creates one inner provider. That
 * provider reads the factory's final fields on every call, so a domain is turned into URLs at
 * lookup time rather than at construction.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides a factory to create the instance of {@link BizServerProvider}
 *
 */
public class SDKBizServerFactory implements BizServerFactory {

    private final String domain;

    private final String domainUrl;

    private final String wssUrl;

    private BizServerProviderImpl provider;

    /**
     * In the domain form both explicit URLs stay null, so an empty or null domain makes the
     * provider return null for both URLs.
     */
    public SDKBizServerFactory(String domain) {
        this.domain = domain;
        domainUrl = null;
        wssUrl = null;
    }

    public SDKBizServerFactory(String domainUrl, String wssUrl) {
        domain = null;
        this.domainUrl = domainUrl;
        this.wssUrl = wssUrl;
    }

    @Override
    public BizServerProvider getProvider() {
        if (provider == null) {
            // The lock is the inner class object, which all factory instances share. The second
            // null check stops two threads from each creating a provider.
            synchronized (BizServerProviderImpl.class) {
                if (provider == null) {
                    provider = new BizServerProviderImpl();
                }
            }
        }
        return provider;
    }

    private class BizServerProviderImpl implements BizServerProvider {
        @Override
        public String getDomainUrl() {
            if (!StringUtils.isEmpty(domain)) {
                if (domain.startsWith("https://"))
                    return domain;
                return "https://" + domain;
            }
            return domainUrl;
        }

        @Override
        public String getWssUrl() {
            if (!StringUtils.isEmpty(domain)) {
                if (domain.startsWith("https://"))
                    return domain.replaceFirst("https://", "wss://");
                return "wss://" + domain;
            }
            return wssUrl;
        }

        @Override
        public String getUserAgent() {
            return "Belrazo SDK";
        }

        @Override
        public int getVersionCode() {
            // This is the same fixed value as the version code reported by SDKVersionFactoryImpl.
            return 240729;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }

        @Override
        public String getResourceServerCN() {
            return "";
        }

        @Override
        public String getResourceServerUS() {
            return "";
        }

        @Override
        public String getDomainEmail() {
            return SDKConstant.BINDER_EMAIL_DOMAIN;
        }

    }
}
