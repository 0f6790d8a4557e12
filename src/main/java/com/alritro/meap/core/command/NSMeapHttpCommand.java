/*
 * Fetches pending commands from the server with one HTTP GET and feeds the reply into the command
 * manager. toCommand signs the request with an MD5 of the salt and the device ID. Its response
 * handler only forwards the outcome as a Message to mHandler, so all parsing and dispatch happen
 * in mHandler's callback, on the thread whose Looper that handler is bound to. A success payload
 * is either an NSMeapHttpResponse or a JSON string and is passed to
 * NSMeapCommandManager.get().dispenseCommand; failures are only logged.
 */
package com.alritro.meap.core.command;

import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.secert.MD5;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * Http 获取指令
 */
public class NSMeapHttpCommand {

    /**
     * 接收成功返回数据
     */
    public final int MSG_COMMAND_SUCCESS = 1;
    /**
     * 接收失败返回数据
     */
    public final int MSG_COMMAND_FAILURE = 2;
    /**
     * 用来接收数据的HANDLER
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        // mHandler is built with no Looper argument, so it binds to the Looper of the thread that
        // constructs this object. That thread must have a Looper, and the callback runs on it.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMAND_SUCCESS: {
                    try {
                        if (msg.obj != null) {
                            // An NSMeapHttpResponse carries an already parsed response bean. When
                            // that bean is null, the error bean is logged and no command is
                            // dispatched.
                            if (msg.obj instanceof NSMeapHttpResponse) {
                                NSMeapHttpResponse mResponse = (NSMeapHttpResponse) msg.obj;
                                DataBean resultBean2 = mResponse.getBody().getResponseBean();
                                if (resultBean2 != null) {
                                    NSMeapLogger.i("resultBean::  "
                                            + mResponse.getBody().getResponseBean().toJson());
                                    // get() is null until NSMeapCommandManager.newIntance has run;
                                    // in that case only an error is logged.
                                    if (NSMeapCommandManager.get() != null) {
                                        NSMeapCommandManager.get().dispenseCommand(
                                                mResponse.getBody().getResponseBean());
                                    } else {
                                        NSMeapLogger.e("指令管理器初始化不成功");
                                    }
                                } else {
                                    DataBean errorBean = mResponse.getBody().getErrorBean();
                                    if (errorBean != null) {
                                        NSMeapLogger.i("errorBean::  " + errorBean.toJson());
                                        String message = (String) errorBean
                                                .getEndpointValue("message");
                                    }
                                }
                            } else {
                                // Any other object is cast to String and parsed as JSON with
                                // Jackson. A non-String obj throws here, and the exception is
                                // caught and printed below.
                                String content = (String) msg.obj;
                                NSMeapLogger.i(content);
                                JacksonDataBeanParser parser = new JacksonDataBeanParser();
                                DataBean resultBean = parser.parse(content);
                                if (resultBean != null) {
                                    NSMeapLogger.i("resultBean::  " + resultBean.toJson());
                                    if (NSMeapCommandManager.get() != null) {
                                        NSMeapCommandManager.get().dispenseCommand(resultBean);
                                    } else {
                                        // In this branch a missing manager is shown to the user as
                                        // a toast, unlike the response branch, which only logs it.
                                        NSMeapToast.showToast(context, "相应指令不存在，指令管理器初始化不成功");
                                    }
                                } else {
                                    NSMeapLogger.i("content ::  " + content);
                                }
                            }
                        } else {
                            NSMeapLogger.e("msg.obj is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case MSG_COMMAND_FAILURE: {
                    try {
                        if (msg.obj != null) {
                            // Failures are not retried. Only an HttpResponseException is logged,
                            // with a message about wrong parameters or no command to run.
                            if (msg.obj instanceof HttpResponseException) {
                                NSMeapLogger.i("msg.obj :: " + msg.obj);
                                NSMeapLogger.e("参数错误或者没有要执行的指令");
                            } else if (msg.obj.equals("")) {
                            }
                        } else {
                            NSMeapLogger.e("msg.obj is null.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    private final NSMeapApplication context;

    public NSMeapHttpCommand(NSMeapApplication context) {
        this.context = context;
    }

    /**
     * 从服务器获取相应的指令
     * 
     * @throws Exception
     */
    public void toCommand() throws Exception {
        // 得到AccessToken
        String mAccessToken = NSMeapSdk.getAppToken().toString();
        String mSalt = NSMeapSdk.getSalt();
        String mDeviceType = "android";
        String mDevice = NSMeapSdk.getDeviceId().toString();
        // The sign is the salt on both sides of android/ plus the device ID, e.g. salt s and
        // device d give sandroid/ds. Its MD5 is sent as the sign parameter.
        String mSign = mSalt + mDeviceType + "/" + mDevice + mSalt;
        String md5Encode = MD5.MD5Hashing(mSign);
        String syncHttpUrl = NSMeapSdk.getHttpUrl();
        // The query appends handler=sync, the app token and the sign to the configured base URL;
        // only the base URL is logged.
        syncHttpUrl = syncHttpUrl + "?handler=sync&appToken=" + mAccessToken + "&sign="
                + md5Encode;
        NSMeapLogger.i("请求指令URL :: " + NSMeapSdk.getHttpUrl());
        NSMeapHttpRequest mRequest = NSMeapHttpRequest.get();
        mRequest.setUrl(syncHttpUrl);
        mRequest.getHead().setDataBean(new DataBean(""));
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        NSMeapDataBeanHttpResponseHandler h = new NSMeapDataBeanHttpResponseHandler(mRequest,
                context) {

            @Override
            protected void onSuccess(int responseKind, Header[] headers, Object object) {
                // The superclass handler runs first, then the payload is posted to mHandler so
                // dispatch happens on mHandler's thread.
                super.onSuccess(responseKind, headers, object);
                NSMeapLogger.i("返回成功MESSAGE信息，responseKind :: " + responseKind);
                NSMeapLogger.i("返回成功MESSAGE信息，headers :: " + headers);
                NSMeapLogger.i("返回成功MESSAGE信息，object :: " + object);
                Message message = mHandler.obtainMessage();
                message.what = MSG_COMMAND_SUCCESS;
                message.obj = object;
                NSMeapLogger.i("返回成功MESSAGE信息：" + message.toString());
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Exception error, String content) {
                super.onFailure(error, content);
                NSMeapLogger.e("返回失败MESSAGE信息，error :: " + error);
                NSMeapLogger.e("返回失败MESSAGE信息，content :: " + content);
                Message message = mHandler.obtainMessage();
                message.what = MSG_COMMAND_FAILURE;
                // The error object, not content, is what the failure branch of mHandler inspects.
                message.obj = error;
                mHandler.sendMessage(message);
            }

        };
        client.get(mRequest, h);
    }

}
