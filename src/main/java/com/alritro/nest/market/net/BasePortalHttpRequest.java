/*
 * Base request that targets the server host from the app's MEAP_SERVER_HOST metadata, turns on
 * force mode and adds the current ssoTicket to the body.
 */
package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.nest.NSIMService;

/**
 * 请求基类
 *
 */
public class BasePortalHttpRequest extends NSMeapHttpRequest {
    private static final long serialVersionUID = 1L;

    public BasePortalHttpRequest(Context context) {
        super();
        this.setForce(true);
        // The metadata value is cast to String, so a non-string value throws ClassCastException
        // here.
        String MeapServerAddress = (String) AppUtil.getAppMetaData(context,
                "MEAP_SERVER_HOST");
        this.setUrl(MeapServerAddress);
        String sso_Ticket = NSIMService.getInstance(context).getSSoTicket();
        getBody().putParameter("ssoTicket", sso_Ticket);
    }
}
