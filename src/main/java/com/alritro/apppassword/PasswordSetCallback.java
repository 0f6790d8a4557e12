package com.alritro.apppassword;

import android.app.Activity;

public interface PasswordSetCallback {
    /**
     * 用户成功设置密码后会回调此方法
     *
     * @param activity PasswordSetupActivity实例
     * @param nextAction 用户确认密码后点击完成按钮的响应
     */
    void onPasswordSet(Activity activity, Runnable nextAction);
}
