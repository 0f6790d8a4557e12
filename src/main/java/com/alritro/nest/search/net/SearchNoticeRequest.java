/*
 * Searches notices by keyword through the searchMessage method of the send-operation API and
 * reports to a Handler. search builds the request with the private constructor and adds startRow,
 * a page size of SIZE and the keyword. It then sends the request with an HTTP GET. Success posts
 * MSG_SEARCH_MESSAGE_SUCCESS with the response object, and failure posts
 * MSG_SEARCH_MESSAGE_FAILURE with the exception.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

public class SearchNoticeRequest extends BasePortalHttpRequest {
    public static final int MSG_SEARCH_MESSAGE_SUCCESS = 0x1;

    public static final int MSG_SEARCH_MESSAGE_FAILURE = 0x2;

    private static final String METHOD_NAME = "searchMessage";

    public static final int SIZE = 10;

    /**
     * This is an instance field, yet it is already set when the constructor reads it after
     * super(), because field initializers run right after the superclass constructor returns.
     */
    private final String INTERFACE_NAME = "com.alritro.meap.api.basic.service.ISendOperationApi";

    private SearchNoticeRequest(Context context, String method) {
        super();
        getHead().setDeviceId(AppUtil.getDeviceId(context))
                .setInteface(INTERFACE_NAME)
                .setMethod(method);
    }

    public static void search(final Context context, final android.os.Handler handler,
                              int startRow, String keyword) {
        try {
            BasePortalHttpRequest request = new SearchNoticeRequest(context, METHOD_NAME);
            // startRow is sent as given and is not multiplied by SIZE, so turning a page into a
            // row index is the caller's job.
            request.getBody().putParameter("startRow", startRow)
                    .putParameter("pageSize", SIZE)
                    .putParameter("keyword", keyword);
            NSMeapHttpClient syncNSMeapHttpClient = new NSMeapHttpClient(context);
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {
                @Override
                protected void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_MESSAGE_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_MESSAGE_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }
            };
            syncNSMeapHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            // Exceptions thrown while building or sending are only printed, so the handler gets no
            // message for them.
            e.printStackTrace();
        }
    }
}
