/*
 * Sends HTTP requests by building a new async or sync client on each call, setting it up, and then
 * choosing a call by request type. Each public request method first calls
 * initNSMeapAsyncHttpClient. That method creates the client, applies the stored read and
 * connection timeouts and any registered retry handler, fills a null URL from the SDK's HTTP or
 * HTTPS address, and for HTTPS loads keystores from the app's assets. The latest client, the
 * loaded key and trust stores, and the trust passwords are kept in fields, so they carry over
 * between calls. URL-type requests go to the client's URL methods; every other type goes to the
 * normal methods.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * MEAP系统的Http客户端,该类是一个门户类,实际的网络请求动作交由客户端实现类去实现, 其提供了标准的网络请求接口,同时也提供了网络
 * 超时时长的设定, 同步与异步网络请求动作.
 */
public class NSMeapHttpClient {

    /**
     * Holds the client built by the most recent request call, and is null until the first one.
     * setSoTimeout and setConnectionTimeout also forward their values to it.
     */
    private NSMeapAsyncHttpClient httpClient;

    /**
     * 本地证书的密钥BKS文件流
     */
    private KeyStore[] mKeyStore;
    /**
     * 受信任证书的密钥BKS文件流
     */
    private KeyStore[] mTrustStore;
    /**
     * 安全证书密码
     */
    private String[] mPwdList;

    /**
     * http的重试策略
     */
    private HttpRequestRetryHandler mRetryHandler;

    /**
     * 设置HttpRequest的重试策略,如果需要重试策略,则需要调用该方法进行注册
     */
    public void setHttpRequestRetryHandler(HttpRequestRetryHandler retryHandler) {
        // The handler is attached only inside initNSMeapAsyncHttpClient, so it reaches clients
        // created after this call; a client that already exists is not updated.
        this.mRetryHandler = retryHandler;
    }

    /**
     * The context is kept so that setKeyStore can open certificate files from the app's assets.
     */
    public NSMeapHttpClient(Context context) {
        mContext = context;
    }

    /*
     * 非同步的、基于http请求的[POST]请求方式
     */
    public void post(NSMeapHttpRequest request, NSMeapAsyncHttpResponseHandler responseHandler)
            throws KeyManagementException, UnrecoverableKeyException, NSMeapHttpRequsetNullException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NSMeap3DESException,
            NSMeapRSAException {

        // Every call builds a new client and replaces the field; the stored timeouts are applied
        // to each new client.
        httpClient = initNSMeapAsyncHttpClient(request, false);

        // Compares enum names, so only the URL type takes the URL path; any other type is posted
        // through postNomal.
        if (request.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {

            httpClient.postURL(request, responseHandler);
        } else {
            httpClient.postNomal(request, responseHandler);
        }
    }

    /*
     * 非同步的、基于http请求的[GET]请求方式
     */
    public void get(NSMeapHttpRequest request, NSMeapDataBeanHttpResponseHandler responseHandler)
            throws KeyManagementException, UnrecoverableKeyException, NSMeapHttpRequsetNullException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NSMeap3DESException,
            NSMeapRSAException {
        httpClient = initNSMeapAsyncHttpClient(request, false);

        // Dispatches the same way as post: URL-type requests use getURL and all others use
        // getNomal.
        if (request.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {

            httpClient.getURL(request, responseHandler);
        } else {
            // 直接请求
            httpClient.getNomal(request, responseHandler);
        }
    }

    /*
     * 非同步的、基于http请求的[PUT]请求方式
     */
    public void put(NSMeapHttpRequest request, NSMeapAsyncHttpResponseHandler responseHandler)
            throws KeyManagementException, UnrecoverableKeyException, NSMeapHttpRequsetNullException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NSMeap3DESException,
            NSMeapRSAException {
        httpClient = initNSMeapAsyncHttpClient(request, false);
        // Dispatches the same way as post, using putURL or putNOMAL.
        if (request.getType().name().equals(NSMeapHttpRequest.Type.URL.name())) {

            httpClient.putURL(request, responseHandler);
        } else {
            httpClient.putNOMAL(request, responseHandler);
        }
    }

    /*
     * 同步的、基于http的[POST]请求方式
     */
    public Message SyncPost(NSMeapHttpRequest request) throws KeyManagementException, UnrecoverableKeyException,
            NSMeapHttpRequsetNullException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException, NSMeap3DESException, NSMeapRSAException {

        httpClient = initNSMeapAsyncHttpClient(request, true);
        NSMeapLogger.i("client---" + httpClient);
        // The cast holds because passing true makes initNSMeapAsyncHttpClient build an
        // NSMeapSyncHttpClient. The URL passed here may already have been filled in from the SDK
        // default.
        NSMeapSyncHttpClient httpClients = (NSMeapSyncHttpClient) httpClient;
        return httpClients.SyncNSMeapHttpPost(request.getUrl(), request);
    }

    /*
     * 同步的、基于http的[GET]请求方式
     */
    public Message SyncGet(NSMeapHttpRequest request) throws KeyManagementException, UnrecoverableKeyException,
            NSMeapHttpRequsetNullException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException, NSMeap3DESException, NSMeapRSAException {
        httpClient = initNSMeapAsyncHttpClient(request, true);
        NSMeapSyncHttpClient httpClients = (NSMeapSyncHttpClient) httpClient;
        // Blocks until the sync client's get returns its Message.
        return httpClients.get(request);
    }

    /**
     * Loads each listed asset with the password at the same index, using the platform's default
     * keystore type. A file list is loaded only when it and its password list are both non-empty
     * and the same size. Otherwise the field keeps what an earlier HTTPS request left, which may
     * be null. For example, two key files with one password leave mKeyStore unchanged.
     */
    private void setKeyStore(NSMeapHttpRequest request) throws KeyStoreException, IOException, NoSuchAlgorithmException,
            CertificateException {
        if (!(request.getKeyFile().isEmpty()) && !(request.getKeyPwd().isEmpty())
                && (request.getKeyFile().size() == request.getKeyPwd().size())) {
            mKeyStore = new KeyStore[request.getKeyFile().size()];
            for (int i = 0; i < request.getKeyFile().size(); i++) {

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // The finally block closes the asset stream even when load throws, for example on
                // a wrong password.
                InputStream keyInputStream = mContext.getAssets().open(request.getKeyFile().get(i));
                try {
                    keyStore.load(keyInputStream, request.getKeyPwd().get(i).toCharArray());
                } finally {
                    keyInputStream.close();
                }
                mKeyStore[i] = keyStore;
            }
        }

        if (!(request.getTrustFile().isEmpty()) && !(request.getTrustPwd().isEmpty())
                && (request.getTrustFile().size() == request.getTrustPwd().size())) {
            mTrustStore = new KeyStore[request.getTrustFile().size()];
            // Only the trust-store passwords are kept for setSSLTrustKey; key-store passwords are
            // used only for loading here.
            mPwdList = new String[request.getTrustFile().size()];
            for (int i = 0; i < request.getTrustFile().size(); i++) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                InputStream tsInputStream = mContext.getAssets().open(request.getTrustFile().get(i));
                try {
                    trustStore.load(tsInputStream, request.getTrustPwd().get(i).toCharArray());
                } finally {
                    tsInputStream.close();
                }
                mTrustStore[i] = trustStore;
                mPwdList[i] = request.getTrustPwd().get(i);
            }
        }
    }

    /**
     * The client is created and stored in the field before the request is validated. Its timeouts
     * and retry handler are set before any HTTPS configuration.
     */
    private NSMeapAsyncHttpClient initNSMeapAsyncHttpClient(NSMeapHttpRequest request, boolean isSync)
            throws NSMeapHttpRequsetNullException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException, KeyManagementException, UnrecoverableKeyException {
        if (!isSync) {
            httpClient = new NSMeapAsyncHttpClient(mContext);
        } else {
            httpClient = new NSMeapSyncHttpClient(mContext);
        }
        // These are the stored values, 120000 ms each unless the setters changed them.
        httpClient.setTimeout(timeout);
        httpClient.setConnectionTimeout(connectionTimeout);
        // The cast requires getHttpClient to return a DefaultHttpClient; without a registered
        // handler, that client's own retry behaviour applies.
        if (null != mRetryHandler) {
            ((DefaultHttpClient) httpClient.getHttpClient()).setHttpRequestRetryHandler(mRetryHandler);
        }

        // This check runs after creation, so when it throws, the field already holds the new,
        // unconfigured client.
        if (request == null) {
            throw new NSMeapHttpRequsetNullException("request is null or request is Illegal");
        }

        if (request.isHttps()) {
            if (request.getUrl() == null) {
                request.setUrl(NSMeapSdk.getHttpsUrl());
            }
            // 配置本地证书信息
            setKeyStore(request);
            // SSL settings go to the client only when at least one trust store is loaded; key
            // stores alone are never applied. mKeyStore may be null when it is passed.
            if ((mTrustStore != null) && (mTrustStore.length > 0)) {
                // 配置https的密钥
                httpClient.setSSLTrustKey(mTrustStore, mKeyStore, mPwdList);
            }

        } else {
            NSMeapLogger.d("NSMeapHttpClient====getUrl====0===>" + request.getUrl());
            // Only a null URL is replaced. An empty URL stays as it is and is rejected by the
            // check below.
            if (request.getUrl() == null) {
                request.setUrl(NSMeapSdk.getHttpUrl());
                NSMeapLogger.d("NSMeapHttpClient====getUrl=====1==>" + request.getUrl());
            }
        }
        NSMeapLogger.d("NSMeapHttpClient====getUrl====2==>" + request.getUrl());
        // Rejects a null or empty URL, whether the caller set it or it came from an SDK default
        // that was itself empty.
        if (TextUtils.isEmpty(request.getUrl())) {
            throw new NSMeapHttpRequsetNullException("Illegal The URL configuration");
        }
        return httpClient;
    }

    /**
     * 120 * 1000 = 120000 ms, or two minutes, for both the read and the connection timeout.
     */
    private int timeout = 120 * 1000;
    private int connectionTimeout = 120 * 1000;

    /**
     * 设置SO读取超时时长
     * 
     * @param timeOut
     *            -(int) 读取超时时长
     */
    public void setSoTimeout(int timeOut) {
        // The value is kept for later clients and also goes to the current client, if any.
        this.timeout = timeOut;
        if (httpClient != null) {
            httpClient.setTimeout(timeOut);
        }
    }

    /**
     * Set once in the constructor; setKeyStore reads assets through it and every new client
     * receives it.
     */
    private final Context mContext;

    /**
     * 设置SO连接超时时长
     * 
     * @param conTimeOut
     *            -(int) 连接超时时长
     */
    public void setConnectionTimeout(int conTimeOut) {
        // The value is kept for later clients and also goes to the current client, if any.
        this.connectionTimeout = conTimeOut;
        if (httpClient != null) {
            httpClient.setConnectionTimeout(conTimeOut);
        }
    }

}
