/*
 * Base callback for HTTP requests. The request thread calls the send methods, which pack results
 * into Messages, and handleMessage routes them to the overridable on methods. The Handler is bound
 * to the looper of the thread that built this object. sendMessage delivers directly when that
 * thread had no looper or when the sender is already on it. sendResponseMessage reads the whole
 * body before choosing success or failure by status code. Subclasses add message types by
 * overriding handleMessage and passing other codes to super.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * 网络响应回调：在创建它的线程（有 Looper 时）上回调 onStart/onSuccess/onFailure/onFinish；
 * 已在该线程上（同步请求）或该线程无 Looper 时直接回调
 */
public class NSMeapAsyncHttpResponseHandler {

	/**
	 * Message codes that handleMessage routes on; subclass codes must differ, as the data-bean
	 * handler's 4 does.
	 */
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	/** 本回调对应的请求 */
	protected NSMeapHttpRequest mRequest;
	protected Context mContext;
	private Handler handler;

	public NSMeapAsyncHttpResponseHandler(NSMeapHttpRequest request, Context context) {
		mRequest = request;
		mContext = context;
		// myLooper is null on a plain worker thread; handler then stays null, and callbacks run on
		// whichever thread sends them.
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {
					NSMeapAsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public NSMeapHttpRequest getRequest() {
		return mRequest;
	}

	/** 请求开始 */
	public void onStart() {
	}

	/** 请求结束（成功或失败之后） */
	public void onFinish() {
	}

	/**
	 * 成功：HTTP 状态码、响应头与响应文本
	 */
	public void onSuccess(int statusCode, Header[] headers, String content) {
	}

	/**
	 * 失败：异常与已收到的响应文本（可能为 null）
	 */
	public void onFailure(Exception error, String content) {
	}

	/**
	 * Overload for callers that have no body text.
	 */
	public void onFailure(Exception error) {
		onFailure(error, null);
	}

	/**
	 * 在请求线程上处理 HTTP 响应：2xx 为成功，其他状态为 HttpResponseException 失败
	 */
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String content;
		try {
			content = readContent(response);
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}
		// Any status of 300 or more, including a redirect the client did not follow, is a failure
		// that still carries the body. For example, a 404 gives an HttpResponseException with 404
		// and the error page as content.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), content);
		}
	}

	/**
	 * 读出响应文本（UTF-8，按 Content-Encoding 解 gzip），并释放连接
	 */
	protected String readContent(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		InputStream in = entity.getContent();
		try {
			Header encoding = entity.getContentEncoding();
			// Falls back to the response header when the entity does not report its own encoding.
			if (encoding == null) {
				encoding = response.getFirstHeader("Content-Encoding");
			}
			// Only gzip is unwrapped; any other encoding value leaves the stream as received.
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Always decoded as UTF-8, whatever charset the Content-Type names.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closing the stream and consuming the entity release the connection even when reading
			// fails partway.
			in.close();
			entity.consumeContent();
		}
	}

	protected void sendSuccessMessage(int statusCode, Header[] headers, String content) {
		// handleMessage unpacks this array by position (code, headers, text), so the order here
		// must match it.
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, headers, content }));
	}

	protected void sendFailureMessage(Exception e, String content) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, content }));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			response = (Object[]) msg.obj;
			onSuccess((Integer) response[0], (Header[]) response[1], (String) response[2]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			onFailure((Exception) response[0], (String) response[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		default:
			break;
		}
	}

	protected void sendMessage(Message msg) {
		// A direct call when the sender is already on the handler's thread means a synchronous
		// request made there gets its callbacks before the call returns, not later from the queue.
		if (handler == null || Looper.myLooper() == handler.getLooper()) {
			handleMessage(msg);
		} else {
			handler.sendMessage(msg);
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		if (handler != null) {
			// handler.obtainMessage sets the message target. Without a handler, a pooled Message
			// is filled in by hand and only ever handled directly.
			return handler.obtainMessage(what, obj);
		}
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
