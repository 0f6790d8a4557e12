/*
 * Queries the app service method findAppList, either by app name one page at a time or by app key,
 * and reports the outcome to an Android Handler. Each static entry point builds a request through
 * a private constructor. That constructor fills the head with the device id, interface and method,
 * and fills the body with paging values and a hand-built paramMap JSON string. The entry point
 * then sends the request with NSMeapHttpClient.get and an anonymous HttpResponseHandler.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.util.HttpResponseHandler;

/**
 * 搜索应用(app_name)
 */
public class SearchAppRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 8870309988752794014L;

    public static final int MSG_SEARCH_SUCCESS = 100;
    public static final int MSG_SEARCH_FAILURE = 101;

    /**
     * Page size: the name search asks for this many rows, and multiplies the page index by it to
     * get the row offset.
     */
    public static final int SIZE = 10;

    public static final int START = 0;

    /**
     * offSet is a page index, not a row offset: page 2 becomes offset 20 with maxLength 10.
     * paramMap ends up as JSON object text such as {"LI_platformType":"2","LI_appName":"mail"},
     * with the name escaped so a quote inside it cannot end the string early.
     */
    private SearchAppRequest(Context context, String appName, int offSet) {
        super(context);

        getHead().setDeviceId(AppUtil.getDeviceId(context)).
                setInteface("com.alritro.meap.api.app.service.IAppApiService")
                .setMethod("findAppList");
        String manual = "\"LI_platformType\":\"2\"";
        manual += ",\"LI_appName\":\"" + escapeJson(appName) + "\"";
        getBody().putParameter("offset", offSet * SIZE)
                .putParameter("maxLength", SIZE)
                .putParameter("paramMap",
                        "{" + manual + "}");
    }

    /**
     * The key lookup asks for one batch from row START (0) with up to 100 rows. It uses the field
     * appKey, without the LI_ prefix that the name search uses.
     */
    private SearchAppRequest(Context context, String appKey) {
        super(context);

        getHead().setDeviceId(AppUtil.getDeviceId(context)).
                setInteface("com.alritro.meap.api.app.service.IAppApiService")
                .setMethod("findAppList");
        String manual = "\"LI_platformType\":\"2\"";
        manual += ",\"appKey\":\"" + escapeJson(appKey) + "\"";
        getBody().putParameter("offset", START)
                .putParameter("maxLength", 100)
                .putParameter("paramMap",
                        "{" + manual + "}");
    }

    /**
     * 转义JSON字符串中的反斜杠和双引号
     */
    private static String escapeJson(String value) {
        // A null value stays null, and string concatenation in the constructors then writes the
        // text null between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would itself be doubled. Example: a"b becomes a\"b, and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Both outcomes go to handler. what is MSG_SEARCH_SUCCESS or MSG_SEARCH_FAILURE, and obj holds
     * the response or the exception. An exception while building or sending is printed and posted
     * to the handler as MSG_SEARCH_FAILURE.
     */
    public static void getSearchResult(final Handler handler, final Context context,
                                       String appName, int offset) {
        try {
            BasePortalHttpRequest request = new SearchAppRequest(context, appName, offset);
            NSMeapHttpClient syncNSMeapHttpClient = new NSMeapHttpClient(context);
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {
                @Override
                protected void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_SUCCESS;
                    message.obj = object;
                    NSMeapLogger.i("message :: " + message);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Only the name search records a failure entry in StatisticsLog, under the
                    // MUST_APP_LIST category, with the interface and method joined by &&&.
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.MUST_APP_LIST, "com.alritro.meap.api.app.service.IAppApiService&&&findAppList", "fail");
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_FAILURE;
                    message.obj = error;
                    NSMeapLogger.e("message :: " + message);
                    handler.sendMessage(message);

                }
            };
            // The request is sent as an HTTP GET, and the handler learns the result only through
            // the two callbacks above.
            syncNSMeapHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = MSG_SEARCH_FAILURE;
            message.obj = e;
            handler.sendMessage(message);
        }
    }

    /**
     * Same flow as the name search, but looks up by app key; a failure posts MSG_SEARCH_FAILURE
     * without a statistics entry.
     */
    public static void getSearchResult(final Handler handler, final Context context,
                                       String appKey) {
        try {
            BasePortalHttpRequest request = new SearchAppRequest(context, appKey);
            NSMeapHttpClient syncNSMeapHttpClient = new NSMeapHttpClient(context);
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {
                @Override
                protected void onSuccess(int responseKind, org.apache.http.Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_SUCCESS;
                    message.obj = object;
                    NSMeapLogger.i("message :: " + message);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_SEARCH_FAILURE;
                    message.obj = error;
                    NSMeapLogger.e("message :: " + message);
                    handler.sendMessage(message);

                }
            };
            syncNSMeapHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = MSG_SEARCH_FAILURE;
            message.obj = e;
            handler.sendMessage(message);
        }
    }
}
