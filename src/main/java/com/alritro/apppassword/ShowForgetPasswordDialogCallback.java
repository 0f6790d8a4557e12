package com.alritro.apppassword;

/**
 * 弹出忘记密码提示框方式
 */
interface ShowForgetPasswordDialogCallback {

    /**
     * 弹出忘记密码提示框方式
     *
     * @param isMaxPasswordFailure true：因失败次数达到上限，需要立即忘记密码; false:自己点击的忘记密码
     */
    void showForgetPasswordDialog(boolean isMaxPasswordFailure);
}
