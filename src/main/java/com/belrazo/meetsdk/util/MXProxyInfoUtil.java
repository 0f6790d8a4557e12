/*
 * Finds the HTTP proxy the system would use for a configured target URL and attaches per-proxy
 * credentials kept in PreferenceSetting. initWithTargetUrl must run before resetProxyInfo, which
 * clears the current proxy, asks the default ProxySelector, then reloads any saved name and
 * password for that host and port. setUserNamePass and clearPreference act on the proxy found by
 * the last reset and do nothing while it is null. Credentials are stored under keys built from
 * host and port, so each proxy keeps its own, and non-empty passwords are stored encrypted as hex.
 */
package com.belrazo.meetsdk.util;

import android.text.TextUtils;

import com.belrazo.mxtp.MXNetworkProxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class MXProxyInfoUtil {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static MXProxyInfoUtil instance;
    /**
     * Null before the first reset and whenever no HTTP proxy was found for the target URL.
     */
    private MXNetworkProxy proxy;
    private String targetUrl;

    public static MXProxyInfoUtil getInstance() {
        if (instance == null) {
            instance = new MXProxyInfoUtil();
        }
        return instance;
    }

    private MXProxyInfoUtil() {

    }

    public void initWithTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void resetProxyInfo() {
        // Cleared first so that a detection that finds nothing leaves no proxy from an earlier
        // reset; credentials load only after detection because their keys depend on the detected
        // host and port.
        proxy = null;
        detectSystemProxy();
        loadSavedCredentials();
    }

    public void setUserNamePass(String name, String pass) {
        // Null name or password is ignored, but empty strings pass through and are saved.
        if (name == null || pass == null)
            return;

        saveCredentials(name, pass);
    }

    public MXNetworkProxy getProxy() {
        return proxy;
    }

    /**
     * Returns without a proxy when the target URL is empty or not a valid URI; only the first HTTP
     * entry whose address is an InetSocketAddress is used, so DIRECT and SOCKS entries are
     * skipped.
     */
    private void detectSystemProxy() {
        try {
            if (TextUtils.isEmpty(targetUrl))
                return;

            ProxySelector selector = ProxySelector.getDefault();
            List<Proxy> proxies = selector.select(new URI(targetUrl));
            for (int i = 0; proxies != null && i < proxies.size(); i++) {
                Proxy p = proxies.get(i);
                if (p.type() == Proxy.Type.HTTP && p.address() instanceof InetSocketAddress) {
                    proxy = new MXNetworkProxy();

                    InetSocketAddress addr = (InetSocketAddress) p.address();
                    proxy.proxy = addr.getHostName();
                    proxy.port = addr.getPort();
                    proxy.authorization = false;
                    proxy.httpEnabled = true;
                    proxy.httpsEnabled = false;
                    proxy.socket5Enabled = false;
                    break;
                }
            }

        } catch (URISyntaxException e) {

        }
    }

    private void loadSavedCredentials() {

        if (proxy == null) {
            return;
        }

        // For a proxy on host gw and port 8080 this gives the keys "gw:8080_user:" and
        // "gw:8080_pass:"; saveCredentials and clearPreference build the same keys.
        String proxyAddrPort = proxy.proxy + ":" + proxy.port;
        String proxyUserKeyfix = proxyAddrPort + "_user:";
        String user = PreferenceSetting.getInstance().read(proxyUserKeyfix, null);

        String proxyPassKeyfix = proxyAddrPort + "_pass:";
        String pass = PreferenceSetting.getInstance().read(proxyPassKeyfix, null);

        if (proxyUserKeyfix == null || pass == null) {
            return;
        }

        proxy.name = user;
        proxy.authorization = true;

        // An empty password is saved unencrypted, so it is used as read.
        if (pass.isEmpty()) {
            proxy.pass = pass;
        } else {

            try {

                AESEncodeDecode encodeDecode16 = new AESEncodeDecode("KEY_PLACEHOLDER1", "KEY_PLACEHOLDER2");
                byte[] dec = encodeDecode16.decrypt(pass);
                // The decrypted bytes are trimmed before use.
                proxy.pass = new String(dec).trim();

            } catch (Exception e) {
                // eat the exception
                e.printStackTrace();

                // If decryption fails, the loaded name is dropped and authorization turned off, so
                // the proxy is used without credentials.
                proxy.name = null;
                proxy.pass = null;
                proxy.authorization = false;
            }
        }

    }

    private void saveCredentials(String user, String pass) {

        if (user == null || pass == null || proxy == null) {
            return;
        }

        String proxyAddrPort = proxy.proxy + ":" + proxy.port;
        String proxyUserKeyfix = proxyAddrPort + "_user:";
        String proxyPassKeyfix = proxyAddrPort + "_pass:";

        // The user name is written before the password is encrypted, so if encryption throws, the
        // user key is stored without a password key while the in-memory proxy still holds both
        // values.
        PreferenceSetting.getInstance().write(proxyUserKeyfix, user);

        proxy.name = user;
        proxy.pass = pass;
        proxy.authorization = true;

        try {

            if (pass.isEmpty()) {
                PreferenceSetting.getInstance().write(proxyPassKeyfix, pass);
            } else {
                AESEncodeDecode encodeDecode16 = new AESEncodeDecode("KEY_PLACEHOLDER1", "KEY_PLACEHOLDER2");
                String hexEnc = AESEncodeDecode.bytesToHex(encodeDecode16.encrypt(proxy.pass));
                PreferenceSetting.getInstance().write(proxyPassKeyfix, hexEnc);
            }

        } catch (Exception e) {
            // eat the exception
            e.printStackTrace();
        }

    }

    /**
     * Removes both stored keys for the current proxy and turns off its authorization; the proxy
     * host and port stay in place.
     */
    public void clearPreference() {
        if (proxy == null) {
            return;
        }

        String proxyAddrPort = proxy.proxy + ":" + proxy.port;
        String proxyUserKeyfix = proxyAddrPort + "_user:";
        String proxyPassKeyfix = proxyAddrPort + "_pass:";

        PreferenceSetting.getInstance().delete(proxyUserKeyfix);
        PreferenceSetting.getInstance().delete(proxyPassKeyfix);

        proxy.name = null;
        proxy.pass = null;
        proxy.authorization = false;
    }
}
