/*
 * Searches contacts by keyword through the UcManager endpoint and reports to a Handler with
 * MSG_CONTACT_SUCCESS or MSG_CONTACT_FAILURE. getRequest builds a plain NSMeapHttpRequest itself,
 * taking the URL and interface from UcManager and the agency code and SSO ticket from NSIMService.
 * It then sends the request with an HTTP POST, and the callbacks post the response object or the
 * exception to the handler.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

public class SearchContactRequest extends BasePortalHttpRequest {

    public static final int MSG_CONTACT_SUCCESS = 103;
    public static final int MSG_CONTACT_FAILURE = 104;

    public static final int SIZE = 10;

    public static final int START = 0;

    public SearchContactRequest(Context context) {
        super(context);
    }

    /**
     * offset is a page index: page 3 becomes the row offset "30" with length "10", both sent as
     * strings. param is trimmed before sending, so a null param throws a NullPointerException out
     * of this method, because that line comes before the try.
     */
    public static void getRequest(final Handler handler, final Context context, int offset, String param) {

        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = request.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("findInfoByKeyword"));
        NSMeapHttpRequest.RequestBody body = request.getBody();
        body.putParameter("agencyCode", NSIMService.getInstance(context).getCompanyAlias(context));
        body.putParameter("ssoTicket", NSIMService.getInstance(context).getSSoTicket());
        body.putParameter("keyword", param.trim());
        body.putParameter("offset", "" + (offset * SIZE));
        body.putParameter("length", "" + SIZE);
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        // Only the post call is inside the try: if it throws, the stack trace is printed and the
        // handler receives no message.
        try {
            client.post(request, new HttpResponseHandler(request, context) {
                @Override
                public void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_CONTACT_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_CONTACT_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
