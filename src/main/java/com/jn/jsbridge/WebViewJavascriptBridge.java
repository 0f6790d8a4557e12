/*
 * Sends strings to the page, with an optional reply callback.
 */
package com.jn.jsbridge;

public interface WebViewJavascriptBridge {

    public void send(String jsString);

    public void send(String data, CallBackFunction responseCallback);
}
