/*
 * Parses a scanned string into a numeric action code and payload, and routes that code to the
 * matching screen. isRMADScanURL checks for the scan URL prefix, reads a short type segment such
 * as /a or /w after it, and wraps the rest in a ScanResponse. ScanResponse splits that rest into
 * an optional tenant id and the object id. startActivityByScanResponse then opens the app, notice,
 * contact, document, plugin or scanner screen for the code, toasts error text, and opens anything
 * else in the web view. getScanUrl builds strings in the same format, so its output parses back
 * through isRMADScanURL.
 */
package com.alritro.nest.qrcode.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.ContactManager;
import com.alritro.nest.document.external.DocumentManager;
import com.alritro.nest.home.activity.MainWebViewActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.external.MarketManager;
import com.alritro.nest.message.MessageManager;
import com.alritro.nest.plugin.PluginManager;
import com.alritro.nest.qrcode.IERCodeManager;

public class ScanExpenUtils {

    /**
     * Each path segment pairs with the code below it; isRMADScanURL maps a segment to its code and
     * the switch maps the code back to a screen.
     */
    public static final String SCAN_WORD = "/w";
    public static final int WORD_CODE = 400;
    public static final String SCAN_MESSAGE = "/m";
    public static final int MESSAGE_CODE = 500;
    public static final String SCAN_NEWS = "/n";
    public static final int NEWS_CODE = 600;
    public static final String SCAN_PLUGIN = "/p";
    public static final int PLUGIN_CODE = 700;
    public static final String SCAN_CANTACT = "/c";
    public static final int CANTACT_CODE = 800;
    public static final String SCAN_APP = "/a";
    public static final int APP_CODE = 100;
    public static final String SCAN_GOV = "/g";
    public static final int GOV_CODE = 300;
    public static final String SCAN_QREAD = "/q";
    public static final int QREAD_CODE = 200;
    /**
     * Given to strings without the scan prefix; it has no case in the switch, so such strings fall
     * to the web view.
     */
    public static final int OUT_CODE = 1000;
    public static final String SCAN_URL = "http://qrcode.vendor.example";
    /**
     * The minimum length of the text after the prefix, and the offset used to skip a two-character
     * segment plus its slash.
     */
    public static final int SCANLENGTH = 3;
    public static final int ERROR_CODE = -1;
    public static final int UNKOWN_CODE = 10000;


    /**
     * The response must come from isRMADScanURL or carry the same codes; obj and tenantId are
     * passed on as parsed.
     */
    public static void startActivityByScanResponse(Activity context, ScanResponse response,
            final String identifier) {
        NSMeapLogger.d("respose.code:" + response.code + ",respose.obj:" + response.obj);
        switch (response.code) {
            case APP_CODE:
                MarketManager.getInstance().getMarketCI()
                        .openApp(context, response.obj, identifier);
                break;
            case MESSAGE_CODE:
                MessageManager.getIntance().getMessageCI()
                        .startNoticePage(context, response.obj, identifier);
                break;
            // Opens the scanner again and ignores the payload.
            case QREAD_CODE:
                IERCodeManager.getIntance().getIERCodeCI()
                        .startERcodeScanActivity(context, identifier);
                break;
            case GOV_CODE:
                Intent intent = new Intent(context, MainAppActivity.class);
                intent.putExtra("id", response.obj);
                AppManager.getAppManager().startActivity(context, intent, identifier);
                break;
            case NEWS_CODE:
                MessageManager.getIntance().getMessageCI()
                        .startMessageDetailActivity(context, response.obj, identifier);
                break;
            case CANTACT_CODE:
                ContactManager.getIntance().getContactCI()
                        .startUserDetailActivity(context, response.obj, identifier);
                break;
            case WORD_CODE:
                // Only the document case uses tenantId, which is filled when the payload had a
                // tenant:id form.
                DocumentManager.getInstance().getIDocumentCI()
                        .startDocumentDownloadSingleActivity(context, response.tenantId, response.obj,
                                identifier);
                break;
            case PLUGIN_CODE:
                PluginManager.getIntance().getPluginInteface()
                        .startManagerActivity(context, identifier, response.obj);
                break;
            // For errors, obj holds the message set by isRMADScanURL, such as "str is error".
            case ERROR_CODE:
                NSMeapToast.showToast(context, response.obj);
                break;
            // Handles UNKOWN_CODE, OUT_CODE and any other code by loading obj as a url in the web
            // view; if starting it throws, the text is shown as a toast.
            default:
                try {
                    Intent intent2 = new Intent(context, MainWebViewActivity.class);
                    intent2.putExtra("url", response.obj);
                    AppManager.getAppManager().startActivity(context, intent2, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    NSMeapToast.showToast(context, response.obj.toString());
                }
                break;
        }
    }

    public static ScanResponse isRMADScanURL(String str) {
        ScanResponse response ;
        // Empty or null input becomes an error response, not an exception.
        if (TextUtils.isEmpty(str)) {
            response = new ScanResponse(ERROR_CODE, "str is null");
        } else if (str.startsWith(SCAN_URL)) {
            // The text after the prefix, for example "/a/t1:42".
            String spits = str.substring(SCAN_URL.length());
            // Rejects anything shorter than a segment plus its slash, such as "/a", before
            // substring can run past the end.
            if (spits.length() < SCANLENGTH) {
                response = new ScanResponse(ERROR_CODE, "str is error");
            } else {
                if (spits.startsWith(SCAN_QREAD)) {
                    // The offset is 2 + 3 - 2 = 3, so "/q/xyz" gives the payload "xyz"; each
                    // branch below skips its own segment the same way.
                    response = new ScanResponse(QREAD_CODE, spits.substring(SCAN_QREAD.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_APP)) {
                    response = new ScanResponse(APP_CODE, spits.substring(SCAN_APP.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_CANTACT)) {
                    response = new ScanResponse(CANTACT_CODE, spits.substring(SCAN_CANTACT.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_GOV)) {
                    response = new ScanResponse(GOV_CODE, spits.substring(SCAN_GOV.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_PLUGIN)) {
                    response = new ScanResponse(PLUGIN_CODE, spits.substring(SCAN_PLUGIN.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_WORD)) {
                    response = new ScanResponse(WORD_CODE, spits.substring(SCAN_WORD.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_MESSAGE)) {
                    response = new ScanResponse(MESSAGE_CODE, spits.substring(SCAN_MESSAGE.length() + SCANLENGTH - 2));
                } else if (spits.startsWith(SCAN_NEWS)) {
                    response = new ScanResponse(NEWS_CODE, spits.substring(SCAN_NEWS.length() + SCANLENGTH - 2));
                } else {
                    // A known prefix with an unrecognised segment keeps the whole remainder, slash
                    // included.
                    response = new ScanResponse(UNKOWN_CODE, spits);
                }
            }
        } else {
            // Text without the scan prefix is treated as an outside link.
            response = new ScanResponse(OUT_CODE, str);
            response.obj = str;
        }

        return response;
    }

    /**
     * Holds the parsed result; fields are public and read directly by the router.
     */
    public static class ScanResponse {

        public int code;
        public String obj;
        public String tenantId;

        /**
         * orig null leaves obj and tenantId null.
         */
        public ScanResponse(int code, String orig) {
            this.code = code;
            if (orig != null) {
                // "t1:42" gives tenantId "t1" and obj "42"; "42" gives obj "42" and no tenant; in
                // "a:b:c" only the first two parts are kept.
                String[] strs = orig.split(":");
                if (strs.length > 1) {
                    this.tenantId = strs[0];
                    this.obj = strs[1];
                } else {
                    this.tenantId = null;
                    this.obj = strs[0];
                }
            }
        }
    }

    /**
     * With type "/w", groupid "g1" and docid "d9", this appends "/w/g1:d9" to the prefix, which
     * parses back as WORD_CODE with tenantId "g1" and obj "d9".
     */
    public static String getScanUrl(String type, String groupid, String docid) {
        StringBuffer sf = new StringBuffer(SCAN_URL);
        sf.append(type);
        sf.append("/");
        // With no group the tenant part and colon are left out, so the parsed tenantId stays null.
        if (TextUtils.isEmpty(groupid)) {
            sf.append(docid);
        } else {
            sf.append(groupid);
            sf.append(":");
            sf.append(docid);
        }
        return sf.toString();
    }
}
