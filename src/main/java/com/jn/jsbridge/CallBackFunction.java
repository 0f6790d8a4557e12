/*
 * Receives the reply string once a bridge handler has finished.
 */
package com.jn.jsbridge;

/**
 *   JS通信时的回调方法
 */
public interface CallBackFunction {
    void onCallBack(String sceport);
}
