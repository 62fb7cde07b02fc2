/*
 * Counts the app's started activities through application-wide lifecycle callbacks and tells the
 * registered SensorCallbacks only when that count leaves or reaches zero. Callbacks are held in a
 * ListenerSet, so one added during a notification does not break the loop over them. isAvailable
 * checks the LocationManager's provider list on its own and does not depend on the count.
 */
package com.zalsavo.faar.service.location.sensors;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.os.Bundle;

import com.ralrelix.internal.platform.system.SystemServices;
import com.zalsavo.faar.service.util.ListenerSet;

import java.util.List;

/**
 * The device's location source. Tells its callbacks when the app comes to the foreground (the first
 * activity starts) and when it leaves it (the last one stops).
 */
public class LocationSensor {
    private final SystemServices systemServices;
    private final ListenerSet<SensorCallback> callbacks = new ListenerSet<SensorCallback>();
    /**
     * Activities started and not yet stopped; only its moves from and to zero reach the callbacks.
     */
    private int startedActivities = 0;

    public LocationSensor(Application application) {
        this.systemServices = new SystemServices(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old value. When activity A opens B, B's start takes
                // the count from 1 to 2 and A's stop takes it back to 1, so neither notifies.
                if (startedActivities++ == 0) {
                    notifyStateChanged(Boolean.TRUE);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement tests the new value, so only the stop that leaves no started
                // activity reports false.
                if (--startedActivities == 0) {
                    notifyStateChanged(Boolean.FALSE);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void addCallback(SensorCallback callback) {
        callbacks.add(callback);
    }

    /**
     * True when the device has a GPS or network location provider.
     */
    public boolean isAvailable() {
        LocationManager locationManager = systemServices.getLocationManager();
        // Without a location service there are no providers to check, so the sensor counts as
        // unavailable.
        if (locationManager == null) {
            return false;
        }
        List<String> providers = locationManager.getAllProviders();
        return providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    private void notifyStateChanged(Boolean isInForeground) {
        for (SensorCallback callback : callbacks) {
            callback.onStateChanged(isInForeground);
        }
    }
}
