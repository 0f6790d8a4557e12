// Stand-in for the Tencent LBS search SDK (a vendor SDK over Tencent's web service, which needs its key): sends the
// same web-service requests (/ws/geocoder/v1/, /ws/place/v1/search) to the server the manifest's meta-data
// TENCENT_MAP_SERVER names (on this machine: the server stand-in), with the key of the meta-data TencentMapSDK, and
// hands the answer, read into the SDK's objects, to the listener on the main thread.
package com.tencent.lbssearch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TencentSearch {

    private final String server;
    private final String key;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
        String s = null;
        String k = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                s = info.metaData.getString("TENCENT_MAP_SERVER");
                k = info.metaData.getString("TencentMapSDK");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no settings: every request fails
        }
        this.server = s;
        this.key = k == null ? "" : k;
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        get("ws/geocoder/v1/?" + param.toQuery(), listener, new Reader() {
            @Override
            public BaseObject read(JSONObject json) {
                Geo2AddressResultObject o = new Geo2AddressResultObject();
                JSONObject r = json.optJSONObject("result");
                if (r != null) {
                    // Only the address and the ad_info city are read from the answer; the web
                    // service's ad_info also names the nation, province and district, which this
                    // stub leaves unset.
                    o.result = new Geo2AddressResultObject.ReverseAddressResult();
                    o.result.address = r.optString("address");
                    o.result.ad_info = new Geo2AddressResultObject.AdInfo();
                    JSONObject ad = r.optJSONObject("ad_info");
                    o.result.ad_info.city = ad == null ? "" : ad.optString("city");
                }
                return o;
            }
        });
    }

    public void search(SearchParam param, HttpResponseListener listener) {
        get("ws/place/v1/search?" + param.toQuery(), listener, new Reader() {
            @Override
            public BaseObject read(JSONObject json) throws JSONException {
                SearchResultObject o = new SearchResultObject();
                o.count = json.optInt("count");
                o.data = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject d = data.getJSONObject(i);
                    SearchResultObject.SearchResultData item = new SearchResultObject.SearchResultData();
                    // Each hit keeps only its id, title, address, category and location; the web
                    // service's hits also carry fields such as tel and ad_info, which stay unset
                    // in this stub.
                    item.id = d.optString("id");
                    item.title = d.optString("title");
                    item.address = d.optString("address");
                    item.category = d.optString("category");
                    JSONObject loc = d.getJSONObject("location");
                    item.location = new Location().lat((float) loc.getDouble("lat")).lng((float) loc.getDouble("lng"));
                    o.data.add(item);
                }
                return o;
            }
        });
    }

    private interface Reader {
        BaseObject read(JSONObject json) throws JSONException;
    }

    private void get(final String path, final HttpResponseListener listener, final Reader reader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                try {
                    if (server == null) {
                        throw new IOException("no map server set (meta-data TENCENT_MAP_SERVER)");
                    }
                    String base = server.endsWith("/") ? server : server + "/";
                    HttpURLConnection c = (HttpURLConnection) new URL(base + path + "&key=" + key).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                    c.disconnect();
                    JSONObject json = new JSONObject(body);
                    if (code != 200 || json.optInt("status", -1) != 0) {
                        throw new IOException(json.optString("message", "status " + json.optInt("status")));
                    }
                    final BaseObject result = reader.read(json);
                    result.status = 0;
                    result.message = json.optString("message");
                    final int status = code;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(status, new Header[0], result);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    final int status = code;
                    final String text = body != null ? body : String.valueOf(e.getMessage());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(status, new Header[0], text, e);
                        }
                    });
                }
            }
        }).start();
    }
}
