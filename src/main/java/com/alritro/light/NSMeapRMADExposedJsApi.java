package com.alritro.light;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alritro.meap.core.NSMeapInterfaceActivity;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.message.dao.MessageDao;

class NSMeapRMADExposedJsApi {
    Context mContext;
    MessageDao dao;
    String appID;
    public NSMeapRMADExposedJsApi(Context context, String appID) {
        dao = NSMeapMessageManager.getIntance((NSMeapInterfaceActivity) mContext).getMessageDao();
        NSMeapRMADExposedJsApi.this.appID = appID;
        mContext = context;
    }

    @JavascriptInterface
    public void getUnreadMessage() {
        dao.getMessageListByType(appID);
    }

    @JavascriptInterface
    public void setLockTime(int milsecond) {
    }

}
