/*
 * Keeps the geofence and fused location services in step with whether location can be used. At
 * construction it registers with the location source and listens for three settings keys. Restart,
 * a move to the foreground and a change to any of those keys all run updateServices. When every
 * check passes, geofencing is refreshed if neither service runs, and a settings change refreshes
 * it even when one already runs. When any check fails, each service that is running is stopped.
 */
package com.zalsavo.faar.service.location.tracking;

import android.content.Context;

import com.ralrelix.internal.persistance.SettingsStore;
import com.zalsavo.faar.service.location.LocationSensorBase;
import com.zalsavo.faar.service.location.sensors.LocationSensor;
import com.zalsavo.faar.service.location.sensors.SensorCallback;
import com.zalsavo.faar.service.location.sensors.SensorContext;
import com.zalsavo.faar.service.location.sensors.playservices.FusedLocationService;
import com.zalsavo.faar.service.location.sensors.playservices.GeofenceLocationService;

public class FlpLocationService extends LocationSensorBase implements SensorCallback {

    private final LocationSensor locationSource;

    private static final com.ralrelix.logging.Logger log = com.ralrelix.logging.LoggerFactory.getLogger(FlpLocationService.class.getName());

    public FlpLocationService(Context context, SensorContext sensorContext, SettingsStore config, LocationSensor locationSource) {
        super(context, sensorContext, config);
        this.locationSource = locationSource;
        locationSource.addCallback(this);
        config.addListener(this, "android_flp_update_interval_millis");
        config.addListener(this, "android_place_geofence_enabled");
        config.addListener(this, "android_user_location_geofence_mode");
    }

    @Override
    public final void restart() {
        updateServices(false);
    }

    private void updateServices(boolean playbackMode) {
        Boolean.valueOf(playbackMode);
        if (canUseServices()) {
            // Start geofencing when nothing runs yet, or refresh it when asked to
            if (!GeofenceLocationService.getInstance().isRunning() && !FusedLocationService.getInstance().isRunning()) {
                GeofenceLocationService.getInstance().refresh();
            } else if (playbackMode) {
                GeofenceLocationService.getInstance().refresh();
            }
        } else {
            if (FusedLocationService.getInstance().isRunning()) {
                FusedLocationService.getInstance().stop();
            }
            if (GeofenceLocationService.getInstance().isRunning()) {
                GeofenceLocationService.getInstance().stop();
            }
        }
    }

    private boolean canUseServices() {
        // All four checks must pass; isEnabled, hasPermission and isLocationEnabled are inherited
        // rather than defined here.
        return isEnabled() && hasPermission() && isLocationEnabled() && isSourceAvailable();
    }

    private boolean isSourceAvailable() {
        return locationSource.isAvailable();
    }

    @Override
    public final void onStateChanged(Boolean isInForeground) {
        // A null or false state does nothing, so going to the background does not stop the
        // services from here.
        if (isInForeground != null) {
            if (isInForeground) {
                updateServices(false);
            }
        }
    }

    @Override
    public final void onSettingChanged(String settingKey, Object newOrDefaultValue) {

        // A null key returns early, so the base class is not told about it either.
        if (settingKey == null) {
            return;
        }

        switch (settingKey) {
        case "android_flp_update_interval_millis":
        case "android_place_geofence_enabled":
        case "android_user_location_geofence_mode":
            updateServices(true);
            break;
        }

        // The base class receives every non-null key, including the three above, after the
        // services have been updated.
        super.onSettingChanged(settingKey, newOrDefaultValue);
    }
}
