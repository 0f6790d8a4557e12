/*
 * Wraps the HttpClient library's default SSLSocketFactory and forwards each LayeredSocketFactory
 * call to it unchanged, so https connections get that factory's trust and hostname checks.
 */
package com.alritro.meap.core.net.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * 默认的 https 套接字工厂：交给系统默认的 SSLSocketFactory（系统受信任证书与主机名校验）
 */
class NSMeapSSLSocketFactory implements LayeredSocketFactory {

	private final SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	@Override
	public boolean isSecure(Socket sock) {
		return delegate.isSecure(sock);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		return delegate.createSocket(socket, host, port, autoClose);
	}
}
