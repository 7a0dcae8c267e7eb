/*
 * Holds one process-wide Otto Bus that accepts posts and registrations from any thread.
 */
package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
	
	private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return bus;
    }
}
