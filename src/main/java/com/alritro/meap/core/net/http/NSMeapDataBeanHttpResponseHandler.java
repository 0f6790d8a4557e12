/*
 * Extends the base handler to turn a gateway response body into an NSMeapHttpResponse.
 * sendResponseMessage repeats the base body read and status check. It then picks a parser by the
 * request's format, requires head and body elements, and branches on the head code. A parsed
 * success travels as its own message type, so handleMessage can call the Object-typed onSuccess.
 * Caching is done on the request thread before that success message is sent.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.exception.NSMeapException;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.cache.CacheBean;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.net.http.response.NSMeapResponseCode;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.db.NSMeapSqLiteDataBasePoolFactory;
import com.alritro.meap.core.util.secert.MD5;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * 网关响应回调：把响应报文解析为 NSMeapHttpResponse。
 * 响应头 code 为 0 时 onSuccess(状态码, 响应头, NSMeapHttpResponse)，并在给出 expiredTime 时写入缓存；
 * 其他 code 时 onFailure(NSMeapHttpServerErrorException(code, 错误 message, 错误 case), 报文)
 */
public class NSMeapDataBeanHttpResponseHandler extends NSMeapAsyncHttpResponseHandler {

	/** 成功并已解析出 NSMeapHttpResponse */
	protected static final int SUCCESS_DATABEAN_MESSAGE = 4;

	public NSMeapDataBeanHttpResponseHandler(NSMeapHttpRequest request, Context context) {
		super(request, context);
	}

	/**
	 * 成功：response 为 NSMeapHttpResponse
	 */
	protected void onSuccess(int statusCode, Header[] headers, Object response) {
	}

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String content;
		try {
			content = readContent(response);
		} catch (Exception e) {
			// Catches any exception, wider than the base class's IOException, so each read error
			// becomes a failure with no body.
			sendFailureMessage(e, null);
			return;
		}
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
			return;
		}
		try {
			// The format name is the key for the parser extension; a handler built without a
			// request falls back to json.
			String form = mRequest == null ? NSMeapHttpRequest.Format.json.name() : mRequest.getFormat().name();
			IDataBeanParser parser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getExtension(form, mContext);
			DataBean backBean = parser.parse(content);
			// A null parse result, or a missing head or body element, is reported as an
			// NSMeapException with code 124, along with the raw body.
			if (backBean == null || backBean.getDataBean(NSMeapHttpResponse.RESPONSE_HEAD_ELEMENT_NAME) == null
					|| backBean.getDataBean(NSMeapHttpResponse.RESPONSE_BODY_ELEMENT_NAME) == null) {
				sendFailureMessage(new NSMeapException(124, content, NSMeapResponseCode.getErrorCode(124)), content);
				return;
			}
			NSMeapHttpResponse meapResponse = NSMeapHttpResponse.build(backBean);
			int code = meapResponse.getHead().getCode().getValue();
			if (code == NSMeapHttpResponse.RESPONSE_CODE_SUCCESS) {
				// The cache write runs before the success message is sent, so the entry is already
				// stored when onSuccess runs. Table and insert errors are only logged inside
				// saveCache.
				saveCache(form, content, meapResponse);
				sendMessage(obtainMessage(SUCCESS_DATABEAN_MESSAGE,
						new Object[] { status.getStatusCode(), response.getAllHeaders(), meapResponse }));
			} else {
				DataBean error = meapResponse.getBody().getErrorBean();
				// The server's message text is used when present; otherwise NSMeapResponseCode
				// supplies the text for the code. The case entry becomes the optional detail.
				Object message = error == null ? null : error.getEndpointValue("message");
				Object detail = error == null ? null : error.getEndpointValue("case");
				sendFailureMessage(new NSMeapHttpServerErrorException(code,
						message != null ? String.valueOf(message) : NSMeapResponseCode.getErrorCode(code),
						detail == null ? null : String.valueOf(detail)), content);
			}
		} catch (Exception e) {
			// Any exception from parsing, building or reading the response, including one from the
			// cache pool, is reported as a failure with the body.
			sendFailureMessage(e, content);
		}
	}

	/**
	 * 响应头给出正的 expiredTime（秒）时，以请求的 MD5 为键缓存响应报文
	 */
	private void saveCache(String form, String content, NSMeapHttpResponse response) {
		// Without a request there is no cache key, and without a context there is no database; a
		// response that carries no expiredTime is not cached.
		if (mRequest == null || mContext == null || response.getHead().getExpiredTime() == null) {
			return;
		}
		Integer expiredTime = response.getHead().getExpiredTime().getValue();
		// Zero or negative lifetimes skip caching. An expiredTime of 60, for example, is stored as
		// 60 together with the current time in milliseconds.
		if (expiredTime == null || expiredTime <= 0) {
			return;
		}
		NSMeapSQLiteDatabase.NSMeapDBParams params = new NSMeapSQLiteDatabase.NSMeapDBParams();
		params.setDbName(CacheBean.DB_NAME);
		NSMeapSQLiteDatabasePool pool = NSMeapSqLiteDataBasePoolFactory.getInstance(mContext, params, true);
		NSMeapSQLiteDatabase database = pool.getSQLiteDatabase();
		try {
			if (!database.hasTable(CacheBean.class)) {
				database.creatTable(CacheBean.class);
			}
			CacheBean cacheBean = new CacheBean();
			// The key is the MD5 of the request's JSON, so identical requests share one entry and
			// insertOrUpdate replaces the older body.
			cacheBean.setId(MD5.MD5Hashing(mRequest.toJson()));
			cacheBean.setResponse(content);
			cacheBean.setForm(form);
			cacheBean.setNowTime(System.currentTimeMillis());
			cacheBean.setExpiredTime(expiredTime);
			database.insertOrUpdate(cacheBean);
		} catch (RuntimeException e) {
			NSMeapLogger.e("cache write failed: " + e);
		} finally {
			// The database goes back to the pool in every case, including after a logged write
			// error.
			pool.releaseSQLiteDatabase(database);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// Only the data-bean success needs its own dispatch; all other codes, including a plain
		// SUCCESS_MESSAGE, go to the base handler.
		if (msg.what == SUCCESS_DATABEAN_MESSAGE) {
			Object[] response = (Object[]) msg.obj;
			onSuccess((Integer) response[0], (Header[]) response[1], response[2]);
		} else {
			super.handleMessage(msg);
		}
	}
}
