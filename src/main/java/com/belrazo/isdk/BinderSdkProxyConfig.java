package com.belrazo.isdk;

/**
 * The proxy that the core connects through: host, port, credentials and which protocols use it.
 */
public class BinderSdkProxyConfig {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean authentication;

    @Override
    public String toString() {
        return "proxy=[" + proxy + "], port=[" + port + "], http=[" + httpEnabled + "], https=["
                + httpsEnabled + "], socks5=[" + socket5Enabled + "], authentication=[" + authentication + "]";
    }
}
