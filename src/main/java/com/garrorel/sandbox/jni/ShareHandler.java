/*
 * Shows a short toast on this handler's looper for each message it handles, choosing the text from
 * msg.what; every branch takes its context from H.getInstance().getContext(), so that must return
 * a usable context before any message arrives.
 */
package com.garrorel.sandbox.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garrorel.sandboxImpl.jni.H;

public class ShareHandler extends Handler {

    /**
     * The looper passed in decides which thread runs handleMessage, and so which thread shows the
     * toast.
     */
    public ShareHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Codes 10001, 10002 and 10004 to 10008 each have their own fixed policy message; 10003
        // and any other value fall to the generic default, so a new code needs its own case here.
        switch (msg.what) {
            case 10001:
                Toast.makeText(H.getInstance().getContext(), "策略禁止微信及微信朋友圈分享", Toast.LENGTH_SHORT).show();
                break;
            case 10002:
                Toast.makeText(H.getInstance().getContext(), "不支持新浪微博SSO登录分享", Toast.LENGTH_SHORT).show();
                break;
            case 10004:
                Toast.makeText(H.getInstance().getContext(), "策略禁止数据分享", Toast.LENGTH_SHORT).show();
                break;
            case 10005:
                Toast.makeText(H.getInstance().getContext(), "策略禁止摄像头", Toast.LENGTH_SHORT).show();
                break;
            case 10006:
                Toast.makeText(H.getInstance().getContext(), "策略禁止蓝牙", Toast.LENGTH_SHORT).show();
                break;
            case 10007:
                Toast.makeText(H.getInstance().getContext(), "策略禁止麦克风", Toast.LENGTH_SHORT).show();
                break;
            case 10008:
                Toast.makeText(H.getInstance().getContext(), "策略禁止调用沙箱外应用", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(H.getInstance().getContext(), "策略禁止", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
