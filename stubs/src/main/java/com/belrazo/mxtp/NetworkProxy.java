/*
 * Stand-in for the maker's core SDK (network proxy settings); not the real SDK.
 */
package com.belrazo.mxtp;

public class NetworkProxy {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean authorization;
}
