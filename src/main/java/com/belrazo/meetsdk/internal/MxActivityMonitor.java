package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the application's activities: the one on top, and whether the app went to the
 * background; a listener is told of each change.
 */
public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static final MxActivityMonitor INSTANCE = new MxActivityMonitor();

    public interface OnActivityChangeListener {
        void onAppStateChanged(boolean background, Activity currentActivity);

        void onActivityChanged(boolean background, Activity currentActivity);
    }

    private Application application;
    private Activity topActivity;
    private int started;
    private OnActivityChangeListener listener;

    public static MxActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        if (this.application == null && application != null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setOnActivityChangeListener(OnActivityChangeListener listener) {
        this.listener = listener;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public boolean isAppBackground() {
        return started == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        if (started == 1 && listener != null) {
            listener.onAppStateChanged(false, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
        if (listener != null) {
            listener.onActivityChanged(false, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        if (started == 0 && listener != null) {
            listener.onAppStateChanged(true, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
