/*
 * Searches documents by name through the filer service method serachFilerRelation and reports the
 * result to a Handler. searchFilerRelation builds the request with the private constructor, which
 * also reads the MEAP_SERVER_HOST meta-data into the static url field. The request's URL is then
 * set from that field, so the constructor has to run first. Success posts
 * MSG_SEARCH_FILER_RELATION_SUCCESS with the response object, and failure posts
 * MSG_SEARCH_FILER_RELATION_FAILURE with the exception.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

public class SearchDocumentRequest extends BasePortalHttpRequest {

    /**
     * These what codes, 1 and 2, equal SearchNoticeRequest's. A handler that serves both searches
     * tells them apart by which request it issued, not by the code.
     */
    public static final int MSG_SEARCH_FILER_RELATION_SUCCESS = 0x1;

    public static final int MSG_SEARCH_FILER_RELATION_FAILURE = 0x2;

    /**
     * Shared by every instance and overwritten by each constructor call, so it holds the most
     * recently read host.
     */
    private static String url = "";

    private SearchDocumentRequest(Context context, String method) {
        super();
        url = (String) (AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST"));
        getHead().setDeviceId(AppUtil.getDeviceId(context))
                .setInteface("com.alritro.meap.api.filer.service.IFilerApiService")
                .setMethod(method);
    }

    public static void searchFilerRelation(final Context context, final android.os.Handler handler, int start, String name) {
        try {
            String ssoTicket = NSIMService.getInstance(context).getSSoTicket();
            // The method name is sent exactly as written here, serachFilerRelation.
            BasePortalHttpRequest request = new SearchDocumentRequest(context, "serachFilerRelation");
            request.setUrl(url);
            // start goes to the server unchanged, whereas the app and contact searches multiply a
            // page index by 10. offset is always 10.
            request.getBody().putParameter("start", start).putParameter("offset", 10)
                    .putParameter("name", name).putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient syncNSMeapHttpClient = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {
                @Override
                protected void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("responseKind :: "+responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_FILER_RELATION_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("error :: "+error+"\ncontent :: "+content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_FILER_RELATION_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }
            };
            syncNSMeapHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            // An exception while building or sending is only printed; the handler gets no message.
            e.printStackTrace();
        }
    }

}
