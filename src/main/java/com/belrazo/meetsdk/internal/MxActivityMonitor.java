/*
 * Tracks which activity is on top and whether any started activity is still visible, once
 * initialize has registered the single shared instance for the application's lifecycle callbacks.
 * Activity starts and stops fill and empty the started set. The first start into an empty set
 * tells each listener the app came to the foreground, and the stop that empties it tells them it
 * went to the background. Each resume records the top activity and is passed on, and destroying
 * that activity clears it.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the application's activities: the one on top, and whether the app went to the
 * background; the listeners (one a caller: the meet's floating view, the screen share) are told
 * of each change.
 */
public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly, so every caller of getInstance shares one set of listeners and one started
     * set.
     */
    private static final MxActivityMonitor INSTANCE = new MxActivityMonitor();

    public interface OnActivityChangeListener {
        void onAppStateChanged(boolean background, Activity currentActivity);

        void onActivityChanged(boolean background, Activity currentActivity);
    }

    private Application application;
    private Activity topActivity;
    /** The activities started and not stopped since the monitor began (those before it don't count). */
    private final Set<Activity> started = new HashSet<>();
    /**
     * A copy-on-write list, so each notification loop walks a snapshot even if a listener is added
     * or removed meanwhile.
     */
    private final List<OnActivityChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static MxActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        // Only the first non-null application is kept and registered, so later calls never
        // register the callbacks a second time.
        if (this.application == null && application != null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** A caller's listener replaces the one it set before (of the same class). */
    public void setOnActivityChangeListener(OnActivityChangeListener listener) {
        // Replacement is by exact runtime class, so listener must not be null once the list has
        // entries; removing inside the loop works because the copy-on-write iterator walks a
        // snapshot.
        for (OnActivityChangeListener l : listeners) {
            if (l.getClass() == listener.getClass()) {
                listeners.remove(l);
            }
        }
        listeners.add(listener);
    }

    public void removeOnActivityChangeListener(OnActivityChangeListener listener) {
        listeners.remove(listener);
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public boolean isAppBackground() {
        // Also true before initialize and before any tracked start, since the set is then empty.
        return started.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
        if (started.size() == 1) {
            for (OnActivityChangeListener listener : listeners) {
                listener.onAppStateChanged(false, activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
        for (OnActivityChangeListener listener : listeners) {
            listener.onActivityChanged(false, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The remove result gates the event, so stopping an activity started before initialize
        // can't report the background. E.g. with A and B started (size 2), stopping A leaves 1 and
        // says nothing, and stopping B empties the set and reports the background with B.
        if (started.remove(activity) && started.isEmpty()) {
            for (OnActivityChangeListener listener : listeners) {
                listener.onAppStateChanged(true, activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so a late destroy of an older activity doesn't clear a newer top.
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
