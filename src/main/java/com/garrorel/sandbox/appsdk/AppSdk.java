/*
 * Defines the sandbox SDK surface as abstract methods and serves one shared AppSdkImpl object
 * through getInstance. Callers obtain it from getInstance rather than constructing it. Failure
 * details come from the static error helpers, which forward to AppSdkError's process-wide state.
 */
package com.garrorel.sandbox.appsdk;

import android.content.Context;
import android.webkit.WebView;

import com.garrorel.sandboxImpl.sdk.AppSdkImpl;

import java.util.List;

public abstract class AppSdk {
    private static AppSdkImpl mInstance;
    public abstract boolean getEnableBluetooth();
    
    public abstract boolean getEnableCamera();
    
    public abstract boolean getEnableLocation();
    
    public abstract boolean getEnableMic();
    
    public abstract boolean getEnableNetwork();
    
    public abstract boolean getScreenshot();
    
    public abstract int getShareCut();
    
    public abstract int getShareData();
    
    public abstract int getShareData(boolean bl);
    
    public abstract List<String> getShareDataWhitelist();
    
    public abstract int init(Context context, String log, String encode, AppSdkCallback sdkCallback);
    
    public abstract int removeData(String content);
    
    public abstract int removeDataAll();
    
    public abstract WebView decodeWebView(WebView webview);
    
    public abstract int stop(Context context);
    
    protected AppSdk() {
    }

    public static String getAppSdkVersion() {
        return "2.0.0.171030";
    }
    
    /**
     * Synchronized so concurrent first calls cannot create two AppSdkImpl objects; the instance is
     * created on first use and returned on every later call, since nothing in this class clears
     * it.
     */
    public static synchronized AppSdk getInstance() {
        if(mInstance == null) {
            mInstance = new AppSdkImpl();
        }
        return mInstance;
    }

    /**
     * Forwards to AppSdkError, where 0 means success and the defined failure codes are negative.
     */
    public static int getLastErrorCode() {
        return AppSdkError.getLastErrorCode();
    }

    public static String getLastErrorMessage() {
        return AppSdkError.getLastErrorMsg();
    }

    public abstract String getCoralPath(String string);
    
    public abstract List<String> getCreatedFiles();
    
    public abstract List<String> getCreatedFiles(int n);
}
