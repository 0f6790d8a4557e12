package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The event bus of the page views (CoreEvents such as taps), kept apart from BusProvider's.
 */
public class CoreBusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "core");

    private CoreBusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
