/*
 * Runnable that executes one request on the given client and context. It reports start, then the
 * response or the failure, then finish to an optional response handler. Without a handler, the
 * response body is consumed so the connection is released.
 */
package com.alritro.meap.core.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 执行一次 HTTP 请求并把结果交给响应回调；重试由客户端的 HttpRequestRetryHandler 负责
 */
class NSMeapAsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final NSMeapAsyncHttpResponseHandler responseHandler;

	public NSMeapAsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
			NSMeapAsyncHttpResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		if (responseHandler != null) {
			responseHandler.sendStartMessage();
		}
		try {
			HttpResponse response = client.execute(request, context);
			if (responseHandler != null) {
				responseHandler.sendResponseMessage(response);
			} else if (response.getEntity() != null) {
				// Consuming the unread body frees the connection for the client's connection
				// manager.
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			// Aborting drops the connection of the failed request; the failure carries no body
			// text.
			request.abort();
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(e, null);
			}
		} finally {
			// Finish is sent after success or failure, and also when sendResponseMessage throws,
			// because the catch above turns that into a failure first.
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		}
	}
}
