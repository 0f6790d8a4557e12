package com.alritro.rmad.sdks;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alritro.rmad.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the SDK tests: the phone's side of started services. The services that the app starts are created
 * (once) and handed each intent, as the system does; an intent without a class goes to the service that the
 * manifest's intent filters give it.
 */
final class Host {

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** Delivers the services started so far, and those they start in turn. */
    void deliverStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            ServiceController<? extends Service> controller = running.get(component.getClassName());
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(type, intent).create();
                running.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, running.size());
            Screens.idle();
        }
    }

    /** The running service of the given class, or null. */
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** The broadcast of the given action sent last, or null. */
    static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** How many broadcasts of the given action were sent. */
    static int count(String action) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }
}
