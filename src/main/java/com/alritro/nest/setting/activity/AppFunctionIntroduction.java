/*
 * Shows the feature introduction as HTML in a WebView, first from a cached copy and then from the
 * server. initUI loads whatever description is stored in the "imusername" preferences under
 * "portalDesc" plus the bound tenant id, then calls getConfigableDesFromInternet. That method asks
 * the portal service's getPortal method for the same tenant. When the reply has code 0 and carries
 * a Portal bean with a portalDesc value, the new text is written back to the same key and shown in
 * place of the cached one, so the next visit opens with it at once. A failed request leaves the
 * cached page on screen.
 */
package com.alritro.nest.setting.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * <pre>
 * 应用功能介绍
 * </pre>
 */
public class AppFunctionIntroduction extends BasicActivity {

    /** 标题 */
    private TitleView mTitleView;

    private WebView app_function_introduction;
    /** 读取保存文件的SharedPreferences */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_function_introduction);
        // 初始化UI
        initUI();

    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_app_function_introduction);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        sp = getSharedPreferences("imusername", MODE_PRIVATE);

        app_function_introduction = (WebView) findViewById(R.id.app_function_introduction);
        String des = sp.getString("portalDesc"+SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
        // With a null base URL the HTML is loaded as about:blank. An empty cache shows an empty
        // page until the server replies.
        app_function_introduction.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null);
        // This is called only after the cached text is already on screen, so the request never
        // delays the first display.
        getConfigableDesFromInternet();
    }

    /**
     * 从web获取可配置的功能介绍
     */
    private void getConfigableDesFromInternet() {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(AppFunctionIntroduction.this).getRequestUrl());
        httpRequest.setForce(true);
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        // tenantId is the same id used in the cache key, so the fetched text replaces the entry
        // for the right tenant.
        body.putParameter("tenantId",StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId()));
        NSMeapHttpClient client = new NSMeapHttpClient(AppFunctionIntroduction.this);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, AppFunctionIntroduction.this) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, Object responseObj) {
                    super.onSuccess(statusCode, headers, responseObj);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) responseObj;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    // Only code 0 is handled. Any other code leaves both the cache and the page
                    // unchanged.
                    int code = head.getCode().getValue();
                    if (code == 0) {
                        if (response.getBody() != null
                                && response.getBody().getResponseBean() != null) {
                            DataBean bean = response.getBody().getResponseBean()
                                    .getDataBean("Portal");
                            // Each level is null-checked in turn: body, response bean, Portal
                            // bean, portalDesc. A gap at any level leaves the cached page in
                            // place.
                            if (bean != null) {
                                String portalDesc = (String) bean.getEndpointValue("portalDesc");
                                if (portalDesc != null) {
                                    // commit() writes the preference synchronously and returns
                                    // only when the write has finished; the page is reloaded after
                                    // that.
                                    sp.edit().putString("portalDesc"+SPBindTenant.BindTenantSP.getInstance(AppFunctionIntroduction.this).getBindTenantId(),portalDesc).commit();
                                    app_function_introduction.loadDataWithBaseURL(null, portalDesc, "text/html", "UTF-8", null);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    // Only the base handler runs here, so the cached description stays shown.
                    super.onFailure(error, msg);
                }

            });
        } catch (Exception e) {
            // An exception while sending is only printed; the cached page stays.
            e.printStackTrace();
        }
    }
}
