/*
 * Tells Apache HttpClient whether to resend a failed request. Connection-level failures are never
 * retried. Before each retry the executing thread sleeps one second.
 */
package com.alritro.meap.core.net.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 重试策略：最多 maxRetries 次；仅对连接中途断开且请求尚未完整发出（或服务器未作答）的情形重试，
 * 主机不可达、拒绝连接、超时与 SSL 错误不重试
 */
class NSMeapRetryHandler implements HttpRequestRetryHandler {
	private static final int RETRY_SLEEP_TIME_MILLIS = 1000;

	private final int maxRetries;

	public NSMeapRetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount counts attempts made so far. With maxRetries 3, the failure reported with
		// count 4 ends the retries.
		if (executionCount > maxRetries) {
			return false;
		}
		// InterruptedIOException also covers socket timeouts, because SocketTimeoutException is a
		// subclass of it.
		if (exception instanceof UnknownHostException || exception instanceof ConnectException
				|| exception instanceof InterruptedIOException || exception instanceof SSLException) {
			return false;
		}
		boolean retry;
		if (exception instanceof NoHttpResponseException) {
			retry = true;
		} else if (exception instanceof SocketException) {
			// A SocketException is retried only if the context does not mark the request as sent.
			// A missing attribute counts as not sent.
			Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
			retry = sent == null || !sent;
		} else {
			retry = false;
		}
		if (retry) {
			// The pause blocks the thread that runs the request.
			SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
		}
		return retry;
	}
}
