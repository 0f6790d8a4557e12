package com.belrazo.binder.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The main process's start of the chat screens (ChatClient.initialize: getInstance().init(application), then
 * getInstance().start()): it follows the app's activities so that ApplicationDelegate.getTopActivity, which shows
 * the SDK's dialogs, names the one in front; nothing else sets it.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private Application application;
    private boolean started;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void start() {
        if (application != null && !started) {
            started = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ApplicationDelegate.setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (ApplicationDelegate.getTopActivity() == activity) {
            ApplicationDelegate.setTopActivity(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
