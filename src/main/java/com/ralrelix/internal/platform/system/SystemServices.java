/*
 * Wraps an Android Context and returns its LocationManager, cast from the untyped result of
 * getSystemService.
 */
package com.ralrelix.internal.platform.system;

import android.content.Context;
import android.location.LocationManager;

/**
 * Hands out the platform's system services.
 */
public class SystemServices {
    private final Context context;

    public SystemServices(Context context) {
        this.context = context;
    }

    public LocationManager getLocationManager() {
        // Each call asks the Context again; nothing is cached.
        return (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }
}
