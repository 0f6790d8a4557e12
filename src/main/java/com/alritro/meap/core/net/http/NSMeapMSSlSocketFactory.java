/*
 * Builds an Apache HttpClient SSL socket factory for mutual TLS. The constructor merges every
 * certificate found in the trust stores into one fresh store, and every key entry of the client
 * key stores into another, with the i-th key store opened with the i-th password. It then passes
 * both stores to the SSLSocketFactory superclass. A null or empty array yields a null store, and
 * null stores inside an array are skipped.
 */
package com.alritro.meap.core.net.http;

import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 双向认证的 https 套接字工厂：信任给出的各证书库中的证书；各客户端证书库（第 i 个用第 i 个密码）
 * 的私钥合并后用于表明身份
 */
class NSMeapMSSlSocketFactory extends SSLSocketFactory {

	/**
	 * Every merged key entry is stored under this password, and the same value is given to the
	 * superclass so it can unlock those entries.
	 */
	private static final String MERGED_PASSWORD = "nsmeap";

	public NSMeapMSSlSocketFactory(KeyStore[] trustStores, String[] keyPwd, KeyStore[] keyStores)
			throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		super(TLS, mergeKeys(keyStores, keyPwd), MERGED_PASSWORD, mergeTrust(trustStores), null, null);
	}

	/**
	 * Creates an empty store of the platform default type. Loading with a null stream initialises
	 * it empty, and any load failure is rethrown as KeyStoreException.
	 */
	private static KeyStore emptyStore() throws KeyStoreException {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			store.load(null, null);
		} catch (Exception e) {
			throw new KeyStoreException(e);
		}
		return store;
	}

	private static KeyStore mergeTrust(KeyStore[] trustStores) throws KeyStoreException {
		if (trustStores == null || trustStores.length == 0) {
			return null;
		}
		KeyStore merged = emptyStore();
		int n = 0;
		for (KeyStore store : trustStores) {
			if (store == null) {
				continue;
			}
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				Certificate certificate = store.getCertificate(aliases.nextElement());
				if (certificate != null) {
					// Aliases are renumbered trust0, trust1, and so on across all stores. Two
					// stores that each hold an alias "ca" therefore give trust0 and trust1 rather
					// than one overwriting the other.
					merged.setCertificateEntry("trust" + (n++), certificate);
				}
			}
		}
		return merged;
	}

	private static KeyStore mergeKeys(KeyStore[] keyStores, String[] keyPwd) throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		if (keyStores == null || keyStores.length == 0) {
			return null;
		}
		KeyStore merged = emptyStore();
		int n = 0;
		for (int i = 0; i < keyStores.length; i++) {
			KeyStore store = keyStores[i];
			if (store == null) {
				continue;
			}
			// If keyPwd is null, shorter than keyStores, or holds a null at index i, the key is
			// read with a null password.
			char[] password = keyPwd != null && i < keyPwd.length && keyPwd[i] != null ? keyPwd[i].toCharArray() : null;
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				// Only key entries are copied, each with its certificate chain. Certificate-only
				// entries in a key store are ignored.
				if (store.isKeyEntry(alias)) {
					Key key = store.getKey(alias, password);
					merged.setKeyEntry("key" + (n++), key, MERGED_PASSWORD.toCharArray(), store.getCertificateChain(alias));
				}
			}
		}
		return merged;
	}
}
