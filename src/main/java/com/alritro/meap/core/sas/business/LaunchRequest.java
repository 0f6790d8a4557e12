/*
 * Defines the statistics request that reports an app launch. The head carries the device id, the
 * IStatistics interface and the collectLaunch method, and the body carries the supplied DataBean.
 */
package com.alritro.meap.core.sas.business;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * 
 * 功能描述： LaunchRequest.java： 启动请求
 * 
 */
public class LaunchRequest extends NSMeapHttpRequest {
    private static final long serialVersionUID = 1L;
    
    public LaunchRequest(Context context,DataBean dataBean) {
        super();
        // The device id is read from the context when the request is constructed.
        getHead().setDeviceId(AppUtil.getDeviceId(context))
        .setInteface("com.alritro.meap.manager.IStatistics")
        .setMethod("collectLaunch");
        getBody().setDataBean(dataBean);
    }

    /**
     * Builds a launch request and an NSMeapHttpClient for the context. The checked exceptions it
     * declares pass to the caller, and doLaunch in NSMeapSASCoreBusiness catches each of them
     * separately.
     */
    public static void send(final Context context, DataBean dataBean) throws KeyManagementException, UnrecoverableKeyException, NSMeapHttpRequsetNullException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NSMeap3DESException, NSMeapRSAException {
    	LaunchRequest request = new LaunchRequest(context, dataBean);
    	NSMeapHttpClient client = new NSMeapHttpClient(context);
    }

}
