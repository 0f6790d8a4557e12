/*
 * Turns the server's UEM provisioning reply, held in a DataBean, into a UemProfile. Each of five
 * endpoint values is copied over only when the bean holds a non-null value for it. Every field is
 * then checked and each missing one is logged. The profile is built only when all five are set;
 * otherwise null is returned.
 */
package com.alritro.nest.login.net.json;

import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.login.model.UemProfile;

/**
 * 配置文件的json格式数据解析类。
 */
public class UemProfileJson {

    /**
     * 解析服务器向客户端返回的UEM配置信息。
     *
     * @param cont 解析的数据
     */
    public static UemProfile parseUemProfileFromJson(DataBean cont) {
        String name = "";
        String pincode = "";
        String server = "";
        // -1 marks a port that was never supplied, so any value the server sends, even 0, counts
        // as present.
        int port = -1;
        String tenantName = "";

        if (cont.getEndpointValue("userName") != null) {
            name = (String) cont.getEndpointValue("userName");
        }
        if (cont.getEndpointValue("pincode") != null) {
            pincode = (String) cont.getEndpointValue("pincode");
        }
        if (cont.getEndpointValue("server") != null) {
            server = (String) cont.getEndpointValue("server");
        }
        if (cont.getEndpointValue("port") != null) {
            // The port must arrive as an Integer, just as the casts above expect string values for
            // the other keys.
            port = (Integer) cont.getEndpointValue("port");
        }
        if (cont.getEndpointValue("tenantAlias") != null) {
            tenantName = (String) cont.getEndpointValue("tenantAlias");
        }

        // Every check runs rather than stopping at the first failure, so one call logs all the
        // missing fields.
        boolean allOK = true;
        if (TextUtils.isEmpty(name)) {
            allOK = false;
            NSMeapLogger.e("Failed to get UEM provision info: userName is empty");
        }
        if (TextUtils.isEmpty(pincode)) {
            allOK = false;
            NSMeapLogger.e("Failed to get UEM provision info: pinCode is empty");
        }
        if (TextUtils.isEmpty(server)) {
            allOK = false;
            NSMeapLogger.e("Failed to get UEM provision info: server address is empty");
        }
        if (port == -1) {
            allOK = false;
            NSMeapLogger.e("Failed to get UEM provision info: port is empty");
        }
        if (TextUtils.isEmpty(tenantName)) {
            allOK = false;
            NSMeapLogger.e("Failed to get UEM provision info: tenantName is empty");
        }

        // Callers get null, not a partly filled profile, when any field is missing.
        return allOK ? new UemProfile(name, pincode, server, port, tenantName) : null;
    }
}
