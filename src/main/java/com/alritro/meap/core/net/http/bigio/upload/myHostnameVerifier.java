/*
 * Logs the requested host next to the session's peer host, then returns the decision of
 * HttpsURLConnection's default hostname verifier unchanged.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import com.alritro.meap.core.util.NSMeapLogger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 自定义hostname验证
 */
class myHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		NSMeapLogger.d("Warning: URL Host: " + hostname + " vs. "
				+ session.getPeerHost());
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
