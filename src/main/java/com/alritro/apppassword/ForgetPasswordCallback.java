/*
 * Lets the host app react when the user reports a forgotten password.
 */
package com.alritro.apppassword;

import android.app.Activity;

public interface ForgetPasswordCallback {
    /**
     * 当用户忘记密码时回调
     *
     * @param activity UnlockActivity实例
     */
    void onForgetPassword(Activity activity);
}
