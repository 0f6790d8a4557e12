/*
 * Bridge handler that answers every call with a fixed code -1 permission-refused reply and
 * declares no permissions.
 */
package com.jn.jsbridge;

public class PermissionHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null)
            function.onCallBack("{'code':-1,'object':'perssion forbid'}");
    }

    @Override
    public String[] permission() {
        return null;
    }
}
