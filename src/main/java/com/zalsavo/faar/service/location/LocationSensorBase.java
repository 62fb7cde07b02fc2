package com.zalsavo.faar.service.location;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.ralrelix.internal.persistance.SettingsStore;
import com.ralrelix.internal.platform.system.SystemServices;
import com.ralrelix.internal.util.PermissionChecker;
import com.zalsavo.faar.service.location.sensors.SensorContext;

/**
 * Base of the location sensors: the checks a sensor makes before it uses location services, and the
 * settings it listens to.
 */
public abstract class LocationSensorBase implements SettingsStore.SettingListener {
    private static final String TAG = "LocationSensor";

    protected final Context context;
    protected final SensorContext sensorContext;
    protected final SettingsStore config;

    public LocationSensorBase(Context context, SensorContext sensorContext, SettingsStore config) {
        this.context = context;
        this.sensorContext = sensorContext;
        this.config = config;
    }

    public abstract void restart();

    @Override
    public void onSettingChanged(String settingKey, Object newOrDefaultValue) {
        Log.d(TAG, "Setting " + settingKey + " changed to " + newOrDefaultValue);
    }

    /**
     * On unless place geofencing is switched off in the settings.
     */
    protected boolean isEnabled() {
        return config.getBoolean("android_place_geofence_enabled", true);
    }

    protected boolean hasPermission() {
        return new PermissionChecker(context).hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when the user has the GPS or the network location provider switched on.
     */
    protected boolean isLocationEnabled() {
        LocationManager locationManager = new SystemServices(context).getLocationManager();
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
