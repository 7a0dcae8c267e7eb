/*
 * Stand-in for the maker's core SDK (SDK certificate settings); not the real SDK.
 */
package com.belrazo.isdk;

public class BinderSdkCertConfig {
    public String certCommonName;
    public String certOrgnization;
    public boolean ignorBadCert;
}
