/*
 * Base request for portal calls: the constructor sets the force flag, points the request at the
 * app's configured HTTP server host, and adds the current SSO ticket as the ssoTicket body
 * parameter.
 */
package com.alritro.nest.common;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.nest.NSIMService;

public class BasePortalHttpRequest extends NSMeapHttpRequest {

    private static final long serialVersionUID = 1L;

    public BasePortalHttpRequest(Context context) {

        setForce(true);
        String url = AppUtil.getHttpMeapServerHost(context);
        setUrl(url);
        String ssoTicket = NSIMService.getInstance(context).getSSoTicket();
        getBody().putParameter("ssoTicket", ssoTicket);
    }
}
