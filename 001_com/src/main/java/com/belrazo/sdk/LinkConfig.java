package com.belrazo.sdk;

/**
 * Settings passed to ChatClient.setupDomain. initCoreSdk copies the certificate organization,
 * common name and ignore flag into the core SDK config; with no config, null is passed.
 */
public class LinkConfig {

    private String certOrganization;
    private String certCommonName;

    private boolean ignoreBadCert;
    private String publicKey;

    /**
     * @return the expected CertOrganization name
     */
    public String getCertOrganization() {
        return certOrganization;
    }

    /**
     * @param certOrganization the expected CertOrganization name
     */
    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    /**
     * @return the expected CertCommonName
     */
    public String getCertCommonName() {
        return certCommonName;
    }

    /**
     * @param certCommonName the expected CertCommonName
     */
    public void setCertCommonName(String certCommonName) {
        this.certCommonName = certCommonName;
    }

    /**
     * @return if ignore bad-certificates
     */
    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    /**
     * @param ignoreBadCert if ignore bad-certificates
     */
    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }

    /**
     * @return the public key
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKey the public key
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

}
