package com.belrazo.mxtp;

/**
 * Stand-in for the media engines' network proxy settings (the vendor's transport library can't
 * be had): the proxy's host, port, credentials and protocols.
 */
public class MXNetworkProxy {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean authorization;
}
