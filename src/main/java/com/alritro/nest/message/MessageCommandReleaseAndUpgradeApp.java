/*
 * Looks up one app by key on the server, merges the reply with the apps recorded locally, and
 * starts a download of the first entry. executeCommand stores the context and sends the request.
 * The reply comes back as a Message on mHandler, whose callback runs handleAppList before the
 * download so that mApp is already set. If that first entry is flagged for upgrade, the whole list
 * is also broadcast.
 */
package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppListSearchRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.nest.utils.MyAppUtil;

import java.io.Serializable;
import java.util.List;

public class MessageCommandReleaseAndUpgradeApp {
    private Context context;

    /**
     * Set only by handleAppList when the reply holds at least one app; otherwise it keeps whatever
     * an earlier reply left.
     */
    private AppBean mApp;

    /**
     * Built without a Looper argument, so messages run on the Looper of the thread that creates
     * this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:// request succeeded
                    handleAppList(context,msg);
                    if (mApp != null) {
                        ServiceUIGuard.getImpl().startDownLoadByUrl(context, mApp);
                    }
                    break;

                case 101:// request failed
                    if (msg.obj != null && msg.obj instanceof NSMeapHttpServerErrorException) {
                        NSMeapHttpServerErrorException exp = (NSMeapHttpServerErrorException) msg.obj;
                        String message = exp.message;
                        NSMeapLogger.e(message);
                    }
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    protected void executeCommand(Context context,String appKey) {
        NSMeapLogger.i("\nww_70011-appKey :: " + appKey);
        // Kept for the handler callback and the broadcast, which both run after this method has
        // returned.
        this.context = context;
        AppListSearchRequest.getSearchResult(mHandler, context, appKey, false);

    }


    private void handleAppList(Context context,Message msg) {
        try {
            // 获取返回的报文中的数据

            if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse){
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;

                // 获取返回response
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    AppListJson json = new AppListJson();
                    List<AppBean> list = json.appListJson(context,dataBean);
                    NSMeapLogger.i("list.size() :: " + list.size());
                    if (list.size() > 0) {//查到服务数据
                        List<AppBean> clientApps = MyAppUtil.getMyAppFromDB(context);
                        // Passes the server list together with the apps read from the database
                        // before the first entry is picked.
                        MyAppUtil.checkAndReplaceUpdate(list, clientApps, context);
                        // The first entry becomes the app that the handler downloads once this
                        // method returns.
                        mApp = list.get(0);
                        // An upgrade flag of exactly 1 sends the whole list in the broadcast, not
                        // just this entry.
                        if (mApp != null && mApp.getUpgrade() == 1) {
                            sendUndateBroadcast(list);
                        }
                    }
                } else {
                    // 获取返回错误报文中的数据
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.i("errorBean :: " + errorBean);
                    if (errorBean != null) {
                        String message = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e(message);
                    }
                }
            } else {
                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " +
                        msg.obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送应用更新广播
     *
     * @param mUpdateList 更新列表
     */
    private void sendUndateBroadcast(List<AppBean> mUpdateList) {

        // A null or empty list sends nothing; receivers have to match this action string and the
        // extra key to get the list.
        if (mUpdateList != null && mUpdateList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("action_single_need_update");
            intent.putExtra("key_update_list", (Serializable) mUpdateList);
            context.sendBroadcast(intent);
        }

    }

}
