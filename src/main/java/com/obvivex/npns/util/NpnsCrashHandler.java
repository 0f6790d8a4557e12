/*
 * Installs one process-wide default uncaught-exception handler that writes a crash report to
 * NpnsLog and then passes the exception on to the default handler that was in place before it.
 * getInstance lazily creates the single instance, register saves the previous default handler and
 * installs this one, and uncaughtException builds the report through outputCrashLog before
 * delegating. All state is static, so installation happens at most once per process.
 */
package com.obvivex.npns.util;

import android.content.Context;
import android.os.Build;

import com.obvivex.npns.Service;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NpnsCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "NpnsCrashHandler";
    
    /**
     * Set to true before installing, so every later register call returns without reinstalling; it
     * stays true even if installation throws.
     */
    private static boolean mRegisted = false;
    private static Thread.UncaughtExceptionHandler mOldHandler;
    private static NpnsCrashHandler mInstance;
    
    public static synchronized NpnsCrashHandler getInstance() {
        
        if (null == mInstance)
        {
            mInstance = new NpnsCrashHandler();
        }
        return mInstance;
    }
    
    /**
     * 初始化
     */
    public void register(Context ctx) {
        
        if (!mRegisted)
        {
            mRegisted = true;
            try {
                // Saved before the handler is replaced, so the earlier handler still runs after
                // the report is logged.
                mOldHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            } catch (Exception e) {
            }
        }
    }

    private void outputCrashLog(Throwable ex) {
        
        // write log info
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        StringBuilder sb = new StringBuilder();
        sb.append("Version code is ").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("Model is ").append(Build.BRAND).append("-").append(Build.MODEL);
        
        // Engine details are appended only inside this block, when an engine adapter is set.
        // The stack trace is always appended after it.
        if (null != Service.mEngineAdapter)
        {
            sb.append("\n").append("ChannelId is "+ Service.mEngineAdapter.nmsGetchannelId() + "\n");
            sb.append("HPNS Version is ").append(Service.mEngineAdapter.nmsGetMajorVersion());
            sb.append(".") .append(Service.mEngineAdapter.nmsGetMinorVersion());
        }
        sb.append("\n").append(sw.toString());
        NpnsLog.trace(TAG, "Catch Exception: " + sb.toString());
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        
        outputCrashLog(ex);
        // With no earlier handler, the method just returns after logging.
        if (mOldHandler != null) {
            mOldHandler.uncaughtException(thread, ex);
        }
    }
}
