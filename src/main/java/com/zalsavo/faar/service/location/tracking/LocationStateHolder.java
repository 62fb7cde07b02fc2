/*
 * Holds the latest location state and pushes each new one to registered listeners. Reads and
 * writes of the current value are synchronized on this object. Listeners are called after the lock
 * is released, on the caller's thread, in the set's iteration order.
 */
package com.zalsavo.faar.service.location.tracking;

import com.ralrelix.internal.util.AppEnvironment;
import com.zalsavo.faar.service.util.ListenerSet;
import com.zalsavo.faar.service.location.LocationListener2;
import com.zalsavo.faar.service.location.LocationState;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.sensors.SensorSource;

import java.util.Iterator;

public final class LocationStateHolder implements LocationTracker {
    private ListenerSet<LocationListener2> listeners = new ListenerSet<LocationListener2>();
    private com.ralrelix.internal.task.scheduling.TaskScheduler scheduler;
    private AppEnvironment config;
    private final SensorSource sensorSource;
    private LocationState current;

    public LocationStateHolder(SensorSource sensorSource, com.ralrelix.internal.task.scheduling.TaskScheduler scheduler, AppEnvironment config) {
        this.sensorSource = sensorSource;
        this.scheduler = scheduler;
        this.config = config;
    }

    @Override
    public final void addListener(LocationListener2 listener) {
        this.listeners.add(listener);
    }

    @Override
    public final synchronized LocationState getCurrent() {
        return current;
    }

    @Override
    public final void setCurrent(LocationState current) {

        // The lock covers only the assignment, so if another setCurrent runs in between, a
        // listener calling getCurrent can see a newer value than the one it was passed.
        synchronized (this) {
            this.current = current;
        }
        Iterator<LocationListener2> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // A null state is stored and passed to listeners like any other value.
            iterator.next().onLocationChanged(current);
        }
    }
}
