/*
 * Shows the app version and a description page on an about screen. When the view is built, the web
 * view loads the description saved in preferences. onCreate also sends a request to the server's
 * portal service asking for the bound tenant's description. A usable reply overwrites the saved
 * copy and reloads the web view with the new HTML.
 */
package com.alritro.nest.setting.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class SettingsAboutFragment extends Fragment {

    private static final String TAG = SettingsAboutFragment.class.getSimpleName();

    public static final String TAG_ABOUT_FRAGMENT = "TAG_ABOUT_FRAGMENT";

    private WebView mDescWebView;

    public SettingsAboutFragment() {
    }

    public static SettingsAboutFragment newInstance() {
        SettingsAboutFragment fragment = new SettingsAboutFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // The request is sent here, on each creation of the fragment, rather than when the view is
        // built.
        getAboutDescFromInternet();
    }

    private void initTitle() {
        TitleView titleView = (TitleView) getActivity().findViewById(com.alritro.rmad.R.id.title);
        titleView.setTitle(R.string.button_function_introduces);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_about_layout, container, false);
        TextView mVersionView = (TextView) view.findViewById(R.id.setting_about_version);
        // The version text comes from the app's own package name.
        mVersionView.setText(AppUtil.getAppVersionName(getActivity(),getActivity().getPackageName()));

        mDescWebView  = (WebView) view.findViewById(R.id.setting_about_desc);
        // With a null base URL, the HTML is loaded as plain data. Until a reply succeeds, the
        // screen shows whatever description was saved before.
        mDescWebView.loadDataWithBaseURL(null, SharePreferenceUtil.getInstance(getActivity()).getPortalDesc(), "text/html", "UTF-8", null);
        return view;
    }

    private void getAboutDescFromInternet() {
        NSMeapHttpRequest mNSMeapHttpRequest = NSMeapHttpRequest.get();
        mNSMeapHttpRequest.setUrl(UcManager.getInstance(getActivity()).getRequestUrl());
        mNSMeapHttpRequest.setForce(true);
        //请求方法
        NSMeapHttpRequest.RequestHead head = mNSMeapHttpRequest.getHead();
        // The request names a service interface and its getPortal method in its header, not in the
        // URL.
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));
        //参数
        NSMeapHttpRequest.RequestBody body = mNSMeapHttpRequest.getBody();
        // The tenant sent is the one the device is bound to.
        body.putParameter("tenantId",StringEndpoint.get(SPBindTenant.BindTenantSP.getInstance(getActivity()).getBindTenantId()));
        //请求执行
        NSMeapHttpClient nsMeapHttpClient = new NSMeapHttpClient(getActivity());
        try {
            // If post throws, the catch below only logs it, and the screen keeps the saved
            // description.
            nsMeapHttpClient.post(mNSMeapHttpRequest, new HttpResponseHandler(mNSMeapHttpRequest, getActivity()) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object response) {
                    // The base handler processes the response first; this override then reads the
                    // portal data from it.
                    super.onSuccess(responseKind, headers, response);
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) response;
                    NSMeapHttpResponse.ResponseHead head = httpResponse.getHead();
                    int code = head.getCode().getValue();
                    // The description is saved and shown only when the code is 0, the body, its
                    // bean, the "Portal" bean and "portalDesc" are all present, and the page is
                    // still attached. Otherwise the saved copy stays as it was.
                    if(code == 0 && (httpResponse.getBody() != null) && (httpResponse.getBody().getResponseBean() != null)){
                        DataBean dataBean = httpResponse.getBody().getResponseBean().getDataBean("Portal");
                        if(dataBean != null){
                            String desc = (String) dataBean.getEndpointValue("portalDesc");
                            if(desc != null && SettingsAboutFragment.this.getActivity() != null){
                               SharePreferenceUtil.getInstance(SettingsAboutFragment.this.getActivity()).setPortalDesc(desc);
                               mDescWebView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, String content) {
                    // Failure is left entirely to the base handler. Nothing here touches the page,
                    // so the saved description stays on screen.
                    super.onFailure(e, content);
                }
            });
        } catch (Exception  e) {
            NSMeapLogger.e(TAG,"get about description from internet fail!");
        }


    }




}
