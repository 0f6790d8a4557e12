/*
 * Wraps one configured Apache DefaultHttpClient and exposes GET, POST, PUT and DELETE helpers that
 * each build a request object and pass it to sendRequest. The helpers that take an
 * NSMeapHttpRequest first set its type, turn it into request params or an entity, and add format,
 * sign, appToken, cipher and gzip headers. sendRequest adds the Content-Type, then looks in a
 * SQLite cache table keyed by the MD5 of the handler's request JSON. Depending on that lookup it
 * either hands a cached, parsed response to a data-bean handler or starts a new thread running
 * NSMeapAsyncHttpRequest. The first constructor call creates the static cache database pool, and
 * every instance shares it; the setters change the client's params, context or scheme registry, so
 * they affect every later request.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.Tools;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.cache.CacheBean;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.db.NSMeapSqLiteDataBasePoolFactory;
import com.alritro.meap.core.util.secert.MD5;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

class NSMeapAsyncHttpClient {
	
	/**
	 * Used as the maximum total connection count, so together with maxConnections per route,
	 * concurrent requests through one client compete for a single connection and wait up to the
	 * connection-manager timeout.
	 */
	private static final int				DEFAULT_MAX_CONNECTIONS = 1;
	/**
	 * Passed to NSMeapRetryHandler as the number of retries allowed for a failed request.
	 */
	public static final int DEFAULT_MAX_RETRIES = 5;
	/**
	 * 120 seconds, applied in the constructor to the connection-pool wait, the socket read timeout
	 * and the connect timeout alike.
	 */
	public static final int DEFAULT_SOCKET_TIMEOUT = 120 * 1000;

	private static final String				VERSION = "1.1";
	private static final String				HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String				ENCODING_GZIP = "gzip";
	/**
	 * Socket buffer size in bytes, applied through HttpConnectionParams in the constructor.
	 */
	private static final int				DEFAULT_SOCKET_BUFFER_SIZE = 8192;

	private static final int DEFAULT_MAXIMUM_POOL_SIZE = 1;
	private static final int DEFAULT_CORE_POOL_SIZE = 1;
	private static final int DEFAULT_KEEP_ALIVETIME = 0;

	/**
	 * Static values read only by the constructor; setTimeout and setConnectionTimeout change one
	 * client's params and leave these defaults untouched for later instances.
	 */
	private static int maxConnections = 1;
	private static int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

	/**
	 * Shared by every request method, so settings made through the setters below apply to all
	 * requests sent afterwards.
	 */
	protected final DefaultHttpClient			httpClient;																// HttpClient实例
	protected final HttpContext					httpContext;															// 创建HTTPContext实例来维护请求／响应抽象的执行上下文和状态的信息，包括其他可能的应用
	/**
	 * Static, so one pool over cache.db serves every instance; sendRequest borrows a database from
	 * it for each request and must give it back.
	 */
	protected static NSMeapSQLiteDatabasePool	pool;

	protected Context							mContext;

	/**
	 * Builds the client's params, registers the http and https schemes, creates the connection
	 * manager, client and context, then installs the gzip interceptor and the retry handler.
	 */
	public NSMeapAsyncHttpClient(Context context) {
		mContext = context;
		// Only the first instance opens the pool; later instances reuse it even when they are
		// given a different context.
		if (pool == null) {
			NSMeapSQLiteDatabase.NSMeapDBParams dbParams = new NSMeapSQLiteDatabase.NSMeapDBParams();
			dbParams.setDbName("cache.db");
			pool = NSMeapSqLiteDataBasePoolFactory.getInstance(context, dbParams, true);
		}

		// 构造HttpClient参数的集合
		BasicHttpParams httpParams = new BasicHttpParams();
		// 获取或设置到连接管理器检索连接以毫秒为单位的超时时间
		ConnManagerParams.setTimeout(httpParams, socketTimeout);
		// 获取或设置定位到特定路由的最大的连接数
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
		// 获取或设置最多允许的总共连接
		ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);

		// The same timeout governs socket reads and connection setup, in addition to the pool wait
		// set above.
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, socketTimeout);
		// Disables Nagle's algorithm so small request packets are sent without delay.
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

		// 注册http和https，https使用NSMeapSSLSocketFactory，端口为443
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Until setSSLTrustKey or setSSLSocketFactory replaces it, https on port 443 goes through
		// NSMeapSSLSocketFactory.
		schemeRegistry.register(new Scheme("https", new NSMeapSSLSocketFactory(), 443));

		// Both branches build the same ThreadSafeClientConnManager, SyncBasicHttpContext and
		// DefaultHttpClient; only the declared type of cm differs.
		if (Build.VERSION.SDK_INT < 8) {
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			// SyncBasicHttpContext synchronizes attribute access, which matters because request
			// threads share this one context.
			httpContext = new SyncBasicHttpContext(new BasicHttpContext());
			httpClient = new DefaultHttpClient(cm, httpParams);
		} else {
			ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpContext = new SyncBasicHttpContext(new BasicHttpContext());
			httpClient = new DefaultHttpClient(cm, httpParams);
		}

		// 添加一个拦截器，请求未指定Accept-Encoding时加上gzip
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				// A caller-supplied Accept-Encoding header is kept; gzip is requested only when
				// none is present.
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
			}
		});
		// 获取或设置HttpRequestRetryHandler类的请求重试处理器。
		httpClient.setHttpRequestRetryHandler(new NSMeapRetryHandler(DEFAULT_MAX_RETRIES));
	}

	/**
	 * 获取此实例使用HttpClient实例
	 * 
	 * @return 获取的HttpClient实例
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 获取此实例使用HttpContext实例
	 * 
	 * @return 获取的HttpContext实例
	 */
	public HttpContext getHttpContext() {
		return httpContext;
	}

	/**
	 * 基于此实例的HttpContext中设置http.cookie-store属性的CookieStore的实例。使用这种方法拥有CookieStore的新建的额外的属性cookie会添加到所有的HTTP请求
	 * 
	 * @param cookieStore
	 *            CookieStore的一个实例
	 */
	public void setCookieStore(CookieStore cookieStore) {
		// Every request method passes this shared httpContext to sendRequest, so the cookie store
		// applies to all later requests from this instance.
		httpContext.setAttribute("http.cookie-store", cookieStore);
	}

	/**
	 * 设置请求使用的用户代理字符串
	 * 
	 * @param userAgent
	 *            此实例使用的用户代理的字符串
	 */
	public void setUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(this.httpClient.getParams(), userAgent);
	}

	/**
	 * 设置从连接管理器获取连接的超时时间和socket读取超时时间
	 * 
	 * @param timeout
	 *            超时（毫秒）为两个连接和socket
	 */
	public void setTimeout(int timeout) {
		// Changes the pool wait and the socket read timeout but leaves the connect timeout as it
		// was.
		final HttpParams httpParams = this.httpClient.getParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
	}

	/**
	 * 设置从连接管理器获取连接的超时时间和建立连接的超时时间
	 * 
	 * @param timeout
	 *            超时（毫秒）
	 */
	public void setConnectionTimeout(int timeout) {
		// Changes the pool wait and the connect timeout but leaves the socket read timeout as it
		// was.
		final HttpParams httpParams = this.httpClient.getParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
	}

	/**
	 * 基于提供的证书为这个HTTPS请求设置证书验证
	 * 
	 * @param trustStores
	 * @param keyPwd
	 * @param keyStores
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public void setSSLTrustKey(KeyStore[] trustStores, KeyStore[] keyStores, String[] keyPwd)
			throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
			CertificateException, IOException {
		// 只支持https
		SSLSocketFactory socketFactory = new NSMeapMSSlSocketFactory(trustStores, keyPwd, keyStores);
		// Registering under the name "https" again replaces the earlier https scheme, so later
		// https connections use a factory built from the given trust and key stores.
		httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", socketFactory, 443));
	}

	/**
	 * 使用提供的SSLSocketFactory 设置此HTTPS请求
	 * 
	 * @param sslSocketFactory
	 *            安全HTTPS请求的的套接字工厂的实例
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		// Replaces whichever https scheme was registered before, including one set by
		// setSSLTrustKey.
		this.httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
	}

	/**
	 * 设置基本授权，作用于所有的客户请求
	 * 
	 * @param user
	 *            用户名为基本的授权
	 * @param pass
	 *            密码为基本的授权
	 */
	public void setBasicAuth(String user, String pass) {
		// AuthScope.ANY makes the credentials match any host, port and realm.
		AuthScope scope = AuthScope.ANY;
		setBasicAuth(user, pass, scope);
	}

	/**
	 * 设置基本授权，作用于匹配给定范围的请求
	 * 
	 * @param user
	 *            用户名为基本的授权
	 * @param pass
	 *            密码为基本的授权
	 * @param scope
	 *            匹配用户凭证详细信息（提供的用户名和密码），由给定的实例标识，例如：主机、端口、领域和 方法（可选）
	 */
	public void setBasicAuth(String user, String pass, AuthScope scope) {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, pass);
		// Credentials are stored in the client's provider and stay in effect for every later
		// request that matches the scope.
		this.httpClient.getCredentialsProvider().setCredentials(scope, credentials);
	}

	public void download(String url, NSMeapAsyncHttpResponseHandler responseHandler) {
		// The download overloads all end in the four-argument form, which sends a GET with no
		// Content-Type.
		download(null, url, null, responseHandler);
	}

	public void download(String url, NSMeapRequestParams params, NSMeapAsyncHttpResponseHandler responseHandler) {
		download(null, url, params, responseHandler);
	}

	public void download(Context context, String url, NSMeapAsyncHttpResponseHandler responseHandler) {
		download(context, url, null, responseHandler);
	}

	/**
	 * 使用提供的URL和查询字符串发送Http GET请求。
	 */
	public void download(Context context, String url, NSMeapRequestParams params, NSMeapAsyncHttpResponseHandler responseHandler) {
		// Query parameters are appended by getUrlWithQueryString, and passing null as contentType
		// means no Content-Type header is added.
		sendRequest(httpClient, httpContext, new HttpGet(getUrlWithQueryString(url, params)), null, responseHandler,
				context);
	}

	/**
	 * 使用提供的URL和查询字符串发送Http GET请求
	 * 
	 * @param context
	 *            Android上下文
	 * @param url
	 *            HTTP URL到达
	 * @param headers
	 *            上传头阵，如果有的话
	 * @param params
	 *            附加上传的参数，新增键值对或文件流,如果没有则设置null
	 * @param responseHandler
	 *            进度回调事件处理程序
	 */
	public void get(Context context, String url, Header[] headers, NSMeapRequestParams params, NSMeapAsyncHttpResponseHandler responseHandler) {
		// Headers are applied with setHeaders, which replaces any headers already on the request.
		HttpUriRequest request = new HttpGet(getUrlWithQueryString(url, params));
		if (headers != null) {
			request.setHeaders(headers);
		}
		sendRequest(httpClient, httpContext, request, null, responseHandler, context);
	}

	/**
	 * Sends the whole serialized request as a single query parameter named "d" and copies its
	 * metadata into headers.
	 */
	public void getNomal(NSMeapHttpRequest nsMeapHttpRequest, NSMeapAsyncHttpResponseHandler responseHandler) {
		NSMeapRequestParams requestParams = new NSMeapRequestParams();
		nsMeapHttpRequest.setType(NSMeapHttpRequest.Type.NOM);
		requestParams.put("d", nsMeapHttpRequest.toFUllString());
		HttpGet httpGet = new HttpGet(getUrlWithQueryString(nsMeapHttpRequest.getUrl(), requestParams));
		// The header carries the name of the format enum constant.
		if(!TextUtils.isEmpty(nsMeapHttpRequest.getFormat().name())){
			httpGet.setHeader("format", nsMeapHttpRequest.getFormat().name());
		}
		// The sign header is added when isSign() returns false; its value is the MD5 of salt +
		// data bean JSON + salt.
		if(!(nsMeapHttpRequest.isSign())){
			httpGet.setHeader("sign",MD5.MD5Hashing(NSMeapSdk.getSalt() + nsMeapHttpRequest.getDataBean().toJson() + NSMeapSdk.getSalt()));
		}
		// appToken is sent only after the SDK holds a token object.
		if(NSMeapSdk.getAppToken() != null) {
			httpGet.setHeader("appToken", NSMeapSdk.getAppToken().getValue());
		}
		// Only the cipher types "desede" and "rsa" produce a cipher header; any other value, or
		// null, sends none.
		if ("desede".equals(nsMeapHttpRequest.getCipherType())){
			httpGet.setHeader("cipher", "desede");
		}else if("rsa".equals(nsMeapHttpRequest.getCipherType())){
			httpGet.setHeader("cipher", "rsa");
		}
		// This custom "gzip" header is separate from the Accept-Encoding header that the
		// interceptor adds.
		if (nsMeapHttpRequest.isZip()) {
			httpGet.setHeader("gzip", "gzip");
		}
		// Passes mContext, the context given to the constructor, rather than a per-call context.
		sendRequest(httpClient, httpContext, httpGet, null, responseHandler, mContext);
	}

	/**
	 * 以URL方式发送请求，请求头信息拼接在URL之后
	 * 
	 * @param nsHttpRequest
	 *            要发送的请求
	 * @param responseHandler
	 *            进度回调事件处理程序
	 */
	public void getURL(NSMeapHttpRequest nsHttpRequest, NSMeapAsyncHttpResponseHandler responseHandler)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException, NSMeapRSAException, IOException {
		// Marks the request as URL type before it is added to the params that build the body.
		nsHttpRequest.setType(NSMeapHttpRequest.Type.URL);
		NSMeapRequestParams requestParams = new NSMeapRequestParams();
		requestParams.put(nsHttpRequest);
		String url = nsHttpRequest.getUrl();
		// A null or empty URL throws here, before the URL is extended or anything is sent.
		if (TextUtils.isEmpty(url)) {
			throw new NSMeapHttpRequsetNullException("url is null");
		}

		StringBuffer urlBuffer = new StringBuffer(url);
		if(url.indexOf("?") == -1) {
			urlBuffer.append(nsHttpRequest.getHeaderURL().toFullString());
		}else if(url.indexOf("?") == url.length() -1) {
			urlBuffer.append(nsHttpRequest.getHeaderURL().toFullString().replace("?", ""));
		}else {
			urlBuffer.append(nsHttpRequest.getHeaderURL().toFullString().replace("?", "&"));
		}

		// The request is sent as a POST with the params entity as its body, even though the method
		// is named getURL.
		HttpEntityEnclosingRequestBase httpPost = addEntityToRequestBase(new HttpPost(urlBuffer.toString()), requestParams.getEntity(mContext));
		NSMeapLogger.d(urlBuffer.toString());
		// Uses the content type "text/plain", unlike postURL, which sends the same kind of request
		// as "application/dataBean".
		sendRequest(httpClient, httpContext, httpPost, "text/plain", responseHandler, mContext);
	}

	/**
	 * 发布：发送一个HTTP POST请求在一个单独的 背景下，允许上传请求时参数和/或文件也
	 * @param context
	 *            Android上下文
	 * @param url
	 *            HTTP URL到达
	 * @param headers
	 *            附加随请求头进行，如果有的话
	 * @param params
	 *            附加上传的参数，新增键值对或文件流,如果没有则设置null
	 * @param responseHandler
	 *            进度回调事件处理程序
	 * @throws NSMeapRSAException
	 * @throws NSMeap3DESException
	 * @throws IOException
	 * @throws NSMeapHttpRequsetNullException
	 */
	public void post(Context context, String url, Header[] headers, NSMeapRequestParams params, String contentType, NSMeapAsyncHttpResponseHandler responseHandler)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException, NSMeapRSAException, IOException {
		// When params is null the POST has no body; paramsToEntity may throw the declared
		// encryption and IO exceptions while building the entity.
		HttpEntityEnclosingRequestBase request = new HttpPost(url);
		if (params != null) {
			request.setEntity(paramsToEntity(params));
		}
		if (headers != null) {
			request.setHeaders(headers);
		}
		sendRequest(httpClient, httpContext, request, contentType, responseHandler, context);
	}

	public void postNomal(NSMeapHttpRequest nsHttpRequest, NSMeapAsyncHttpResponseHandler responseHandler)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException, NSMeapRSAException, IOException {
		// Like getNomal, except that the request travels in the POST body and headers are added
		// with addHeader on a newly built request.
		nsHttpRequest.setType(NSMeapHttpRequest.Type.NOM);
		NSMeapRequestParams requestParams = new NSMeapRequestParams();
		requestParams.put(nsHttpRequest);
		HttpEntityEnclosingRequestBase httpPost = addEntityToRequestBase(new HttpPost(nsHttpRequest.getUrl()),
				requestParams.getEntity(mContext));
		if(!TextUtils.isEmpty(nsHttpRequest.getFormat().name())){
			httpPost.addHeader("format", nsHttpRequest.getFormat().name());
		}
		if(!(nsHttpRequest.isSign())){
			httpPost.addHeader("sign",MD5.MD5Hashing(NSMeapSdk.getSalt() + nsHttpRequest.getDataBean().toJson() + NSMeapSdk.getSalt()));
		}
		if(NSMeapSdk.getAppToken() != null) {
			httpPost.addHeader("appToken", NSMeapSdk.getAppToken().getValue());
		}
		if ("desede".equals(nsHttpRequest.getCipherType())){
			httpPost.addHeader("cipher", "desede");
		}else if("rsa".equals(nsHttpRequest.getCipherType())){
			httpPost.addHeader("cipher", "rsa");
		}
		if (nsHttpRequest.isZip()) {
			httpPost.addHeader("gzip", "gzip");
		}
		// Sends the content type "application/dataBean", which sendRequest adds as a Content-Type
		// header.
		sendRequest(httpClient, httpContext, httpPost, "application/dataBean", responseHandler, mContext);
	}

	public void postURL(NSMeapHttpRequest nsHttpRequest, NSMeapAsyncHttpResponseHandler responseHandler)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException, NSMeapRSAException, IOException {
		nsHttpRequest.setType(NSMeapHttpRequest.Type.URL);
		NSMeapRequestParams requestParams = new NSMeapRequestParams();
		requestParams.put(nsHttpRequest);
		String url = nsHttpRequest.getUrl();
		// The URL is logged before it is checked, so a null URL is logged as "null" just before
		// the exception is thrown.
		NSMeapLogger.d("NSMeapAsyncHttpClient==>postURL()==>url:" + url);
		if (TextUtils.isEmpty(url)) {
			throw new NSMeapHttpRequsetNullException("url is null");
		}
		// Uses the same '?' joining rules as getURL.
		StringBuffer urlBuffer = new StringBuffer(url);
		if(url.indexOf("?") == -1) {
			urlBuffer.append(nsHttpRequest.getHeaderURL().toFullString());
		}else if(url.indexOf("?") == url.length() -1) {
			urlBuffer.append(nsHttpRequest.getHeaderURL().toFullString().replace("?", ""));
		}else {
			urlBuffer.append(nsHttpRequest.getHeaderURL().toFullString().replace("?", "&"));
		}
		HttpEntityEnclosingRequestBase httpPost = addEntityToRequestBase(new HttpPost(urlBuffer.toString()),
				requestParams.getEntity(mContext));
		NSMeapLogger.i("http url = " + urlBuffer.toString());
		sendRequest(httpClient, httpContext, httpPost, "application/dataBean", responseHandler, mContext);
	}

	public void putURL(NSMeapHttpRequest nsHttpRequest, NSMeapAsyncHttpResponseHandler responseHandler)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException, NSMeapRSAException, IOException {
		nsHttpRequest.setType(NSMeapHttpRequest.Type.URL);
		NSMeapRequestParams requestParams = new NSMeapRequestParams();
		requestParams.put(nsHttpRequest);
		// Instead of extending the URL, putURL sends the header string in an X-URL request header.
		HttpPut httpPut = new HttpPut(nsHttpRequest.getUrl());
		httpPut.addHeader("X-URL", nsHttpRequest.getHeaderURL().toFullString());
		
		// Builds the entity through paramsToEntity and uses the lowercase content type
		// "application/databean".
		sendRequest(httpClient, httpContext, 
				addEntityToRequestBase(httpPut, paramsToEntity(requestParams)), "application/databean", responseHandler, mContext);
	}

	public void putNOMAL(NSMeapHttpRequest nsHttpRequest, NSMeapAsyncHttpResponseHandler responseHandler)
			throws NSMeapHttpRequsetNullException, NSMeap3DESException, NSMeapRSAException, IOException {
		nsHttpRequest.setType(NSMeapHttpRequest.Type.NOM);
		NSMeapRequestParams requestParams = new NSMeapRequestParams();
		requestParams.put(nsHttpRequest);
		// The body gets both the request itself and its full string form under "d".
		requestParams.put("d", nsHttpRequest.toFUllString());
		HttpPut httpPut = new HttpPut(nsHttpRequest.getUrl());
		if(!TextUtils.isEmpty(nsHttpRequest.getFormat().name())){
			httpPut.setHeader("format", nsHttpRequest.getFormat().name());
		}
		if(!(nsHttpRequest.isSign())){
			httpPut.setHeader("sign",MD5.MD5Hashing(NSMeapSdk.getSalt() + nsHttpRequest.getDataBean().toJson() + NSMeapSdk.getSalt()));
		}
		if(NSMeapSdk.getAppToken() != null) {
			httpPut.setHeader("appToken", NSMeapSdk.getAppToken().getValue());
		}
		if ("desede".equals(nsHttpRequest.getCipherType())){
			httpPut.setHeader("cipher", "desede");
		}else if("rsa".equals(nsHttpRequest.getCipherType())){
			httpPut.setHeader("cipher", "rsa");
		}
		if (nsHttpRequest.isZip()) {
			httpPut.setHeader("gzip", "gzip");
		}
		
		sendRequest(httpClient, httpContext, 
				addEntityToRequestBase(httpPut, requestParams.getEntity(mContext)), "application/databean", responseHandler, mContext);
	}

	/**
	 * 放：发送一个HTTP PUT请求
	 * 
	 * @param context
	 *            Android上下文
	 * @param url
	 *            HTTP URL到达
	 * @param headers
	 *            附加随请求头进行，如果有的话
	 * @param entity
	 * @param contentType
	 *            请求体的Content-Type标头
	 * @param responseHandler
	 *            进度回调事件处理程序
	 */
	public void put(Context context, String url, Header[] headers, HttpEntity entity, String contentType, NSMeapAsyncHttpResponseHandler responseHandler) {
		// A null entity leaves the PUT without a body.
		HttpEntityEnclosingRequestBase request = addEntityToRequestBase(new HttpPut(url), entity);
		if (headers != null) {
			request.setHeaders(headers);
		}
		sendRequest(httpClient, httpContext, request, contentType, responseHandler, context);
	}

	/**
	 * 删除：发送一个HTTP DELETE请求
	 * 
	 * @param context
	 *            Android上下文
	 * @param url
	 *            HTTP URL到达
	 * @param headers
	 *            附加随请求头进行，如果有的话
	 * @param responseHandler
	 *            进度回调事件处理程序
	 */
	public void delete(Context context, String url, Header[] headers, NSMeapAsyncHttpResponseHandler responseHandler) {
		// DELETE carries no body and no Content-Type.
		final HttpDelete delete = new HttpDelete(url);
		if (headers != null) {
			delete.setHeaders(headers);
		}
		sendRequest(httpClient, httpContext, delete, null, responseHandler, context);
	}

	// 发送请求；缓存有效时直接使用缓存中的响应结果
	protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, NSMeapAsyncHttpResponseHandler responseHandler,
			Context context) {
		NSMeapLogger.d("sendRequest, content-Type:" + contentType);

		// 设置content-type
		if (contentType != null) {
			// Uses addHeader, so this adds a Content-Type header next to any the caller supplied.
			uriRequest.addHeader("Content-Type", contentType);
		}

		// 配置cache
		NSMeapSQLiteDatabase sqLiteDatabase = pool.getSQLiteDatabase();
		NSMeapLogger.d("存在表吗---" + sqLiteDatabase.hasTable(CacheBean.class));
		// 如果存在缓存表，判断缓存数据是否过期。
		if (sqLiteDatabase.hasTable(CacheBean.class)) {
			// The cache key is the MD5 of the handler's request JSON, so requests that serialize
			// to the same JSON share one cache row.
			String md5 = MD5.MD5Hashing(responseHandler.mRequest.toJson());
			NSMeapLogger.d("MD5加密后的request:" + md5);
			CacheBean cachBean = new CacheBean();
			cachBean.setId(md5);
			// 由request从数据中取出Cache对象而且cache对象不为null的时候才去判断时间是否过期
			CacheBean cachBeans;
			try {
				cachBeans = sqLiteDatabase.getByKey(cachBean);
				NSMeapLogger.d("时间过期了吗----" + cachBeans);
				if (cachBeans != null) {
					// 有响应结果，判断是否使用force模式，是否连接断开，离线模式
					boolean b = responseHandler.mRequest.isForce();
					if (b || (Tools.isConnect(mContext) || !responseHandler.mRequest.isResponseOffLine())
							&& (System.currentTimeMillis() - cachBeans.getNowTime()) >= cachBeans.getExpiredTime() * 1000L) {
						NSMeapLogger.i("时间已过期----");
					} else {
						//   在数据库中存入了Cache对象，但是时间还没有过期（或离线使用缓存），用数据库中的数据
						NSMeapLogger.i("时间没有过期----" + cachBeans.getExpiredTime());
						// Only data-bean handlers can be answered from the cache; for any other
						// handler a fresh cached row is ignored and the request goes to the
						// network.
						if (responseHandler instanceof NSMeapDataBeanHttpResponseHandler) {
							NSMeapDataBeanHttpResponseHandler dataBeanResponseHandler = (NSMeapDataBeanHttpResponseHandler) responseHandler;
							try {
								IDataBeanParser dataBeanParser;
								NSMeapLogger.d("时间过期了吗-cachBeans.getForm()---" + cachBeans.getForm());
								// A form of "json" selects the json parser extension; any other
								// value, including null, selects the xml parser.
								if ("json".equals(cachBeans.getForm())) {
									dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class)
											.getExtension("json", mContext);
								} else {
									dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class)
											.getExtension("xml", mContext);
								}
								// Delivers the cached result as a success message with status 200
								// and null headers, then returns, so no network thread is started;
								// the finally block still releases the database.
								NSMeapHttpResponse meapResponse = NSMeapHttpResponse.build(dataBeanParser.parse(cachBeans.getResponse()));
								dataBeanResponseHandler.sendMessage(dataBeanResponseHandler.obtainMessage(NSMeapDataBeanHttpResponseHandler.SUCCESS_DATABEAN_MESSAGE, new Object[] { 200, null, meapResponse }));
								NSMeapLogger.d("时间过期了吗-2---" + cachBeans.getExpiredTime());
								return;
							} catch (FileNotFoundException e) {
								dataBeanResponseHandler.onFailure(e);
								e.printStackTrace();
							} catch (InstantiationException e) {
								dataBeanResponseHandler.onFailure(e);
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								dataBeanResponseHandler.onFailure(e);
								e.printStackTrace();
							} catch (IOException e) {
								dataBeanResponseHandler.onFailure(e);
								e.printStackTrace();
							}
							return;
						}
					}
				} else {
					//   在数据库中没有存入Cache对象,则直接向服务器发送请求
					NSMeapLogger.i("cachBeans is null.");
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (NSMeapDBException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} finally {
				pool.releaseSQLiteDatabase(sqLiteDatabase);
			}

		} else {
			//   缓存表不存在
			pool.releaseSQLiteDatabase(sqLiteDatabase);
		}

		// Each request gets its own new thread; this method returns at once, and results reach the
		// caller only through responseHandler.
		new Thread(new NSMeapAsyncHttpRequest(client, httpContext, uriRequest, responseHandler)).start();
	}

	private static String getUrlWithQueryString(String url, NSMeapRequestParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			if (url.indexOf("?") == -1) {
				url += "?" + paramString;
			} else {
				url += "&" + paramString;
			}
		}

		return url;
	}

	/**
	 * Returns null for null params, and callers then leave the request without a body.
	 */
	private HttpEntity paramsToEntity(NSMeapRequestParams params) throws NSMeapHttpRequsetNullException,
			NSMeap3DESException, NSMeapRSAException, IOException {
		HttpEntity entity = null;

		if (params != null) {
			entity = params.getEntity(mContext);
		}

		return entity;
	}

	/**
	 * Returns the same request object so calls can be chained inline; a null entity leaves any
	 * existing entity in place.
	 */
	protected HttpEntityEnclosingRequestBase addEntityToRequestBase(HttpEntityEnclosingRequestBase requestBase, HttpEntity entity) {
		if (entity != null) {
			requestBase.setEntity(entity);
		}

		return requestBase;
	}

	/**
	 * Wraps an entity so that reading its content decompresses gzip data on the fly.
	 */
	private static class InflatingEntity extends HttpEntityWrapper {
		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			// A new GZIPInputStream is built on each call, around whatever stream the wrapped
			// entity returns.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// Returns -1 (unknown length) because the decompressed size cannot be known from the
			// compressed entity.
			return -1;
		}
	}
}
