/*
 * Bound service that answers ISandboxAppService requests. onCreate calls H.runOnce and fills a map
 * from action code to handler. Each request looks its handler up by the action's decimal string
 * and runs it. The handlers remove all data through AppSdk, call H.JniDeleteGarbageFiles, or stop
 * the SDK and end the process.
 */
package com.garrorel.sandbox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garrorel.sandbox.appsdk.AppSdk;
import com.garrorel.sandboxImpl.jni.H;

import java.util.HashMap;
import java.util.List;

public class SandboxAppService extends Service {
    private final static String TAG = "SandboxAppService";

    /**
     * Keys are String.valueOf of the action ints, so action 5 becomes "5"; the map stays null
     * until onCreate has run.
     */
    private HashMap<String, Action> actions = null;

    private final ISandboxAppService.AppServiceStub binder = new ISandboxAppService.AppServiceStub() {

        @Override
        public int request(String packageName, int action, List<String> data, List<String> results) {
            Log.i(TAG, "SandboxAppService, Receive request, action: " + action);
            int ret = -1;

            // An action with no handler returns -1 and leaves results untouched.
            Action act = SandboxAppService.this.actions.get(String.valueOf(action));
            if (act == null) {
                Log.i(TAG, "Action not found, " + action);
                return -1;
            }

            // A handler exception is logged and the call returns -1, so the caller gets a failure
            // code rather than a remote exception.
            try {
                ret = act.execute(data, results);
            } catch (Exception e) {
                Log.i(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return ret;
        }
    };

    /**
     * Returns AppSdk's stop result, or 0 when stop throws.
     */
    private synchronized int stopSdk() {
        int ret = 0;

        try {
            ret = AppSdk.getInstance().stop(SandboxAppService.this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Runs stop twice and returns only the second result; the nested stopSdk calls take the same
     * lock again, which Java monitors allow.
     */
    private synchronized int stopSdkTwice() {
        stopSdk();
        return stopSdk();
    }

    public SandboxAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "SandboxAppService.onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "SandboxAppService.onCreate()");

        H.runOnce(SandboxAppService.this.getApplicationContext());

        // 设置函数映射
        actions = new HashMap<String, Action>();
        actions.put(String.valueOf(SandboxActions.ACTION_REMOVE_DATA), new RemoveDataAction());
        actions.put(String.valueOf(SandboxActions.ACTION_REMOVE_GARBAGE), new RemoveGarbageAction());
        actions.put(String.valueOf(SandboxActions.ACTION_STOP_SERVICE), new StopServiceAction());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "SandboxAppService.onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "SandboxAppService.onUnbind()");
        // Returning true asks the system to call onRebind when a client binds again after all have
        // unbound.
        return true;
    }

    private interface Action {
        int execute(List<String> data, List<String> results);
    }

    private class RemoveDataAction implements Action {
        @Override
        public int execute(List<String> data, List<String> results) {
            Log.d(TAG, "RemoveDataAction(),************** ");
            AppSdk.getInstance().removeDataAll();
            return 0;
        }
    }

    private class RemoveGarbageAction implements Action {
        @Override
        public int execute(List<String> data, List<String> results) {
            Log.i(TAG, "RemoveGarbageDataAction, stop app first.");
            H.JniDeleteGarbageFiles();
            return 0;
        }
    }

    // Stop SDK action
    private class StopServiceAction implements Action {
        @Override
        public int execute(List<String> data, List<String> results) {
            SandboxAppService.this.stopSdkTwice();
            SandboxAppService.this.stopSelf();
            // System.exit does not return, so the return below is never reached.
            System.exit(0);
            return 0;
        }
    }
}
