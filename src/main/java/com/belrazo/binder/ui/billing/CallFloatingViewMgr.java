package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.os.Bundle;

public class CallFloatingViewMgr {

    public static CallFloatingViewMgr createInstance(Object arg0) {
        return null;
    }

    public void showFloatView(Context arg0, Bundle arg1) {
        
    }

    public void destroyFloatView() {
        
    }

    public Bundle getArguments() {
        return null;
    }
}
