/*
 * Stand-in for the maker's core SDK (SDK settings); not the real SDK.
 */
package com.belrazo.isdk;

public class BinderSdkConfig {
    public String appName;
    public String cachePath;
    public String domainUrl;
    public String domainWss;
    public boolean isCrossDCEnable;
    public String domainResourceURL_CN;
    public String domainResourceURL_US;
    public String domainEmail;
    public boolean isLongConnectionPushNotificationOff;
    public String nativeLibraryDir;
    public BinderSdkCertConfig certConfig;
    public boolean hasProxy;
    public BinderSdkProxyConfig proxyConfig;
}
