/*
 * Supplies the device's last known location through a process-wide single instance that fetches
 * the location manager lazily. Each call needs the fine-location permission; without it, the
 * cached manager is dropped so the next call fetches it again. A fix from the passive provider is
 * used only when its accuracy is under 300 metres, otherwise the network provider's last fix is
 * tried, and null is returned when neither yields one.
 */
package com.ralrelix.proximity.core.location.provider;

import android.location.Location;
import android.location.LocationManager;

import com.ralrelix.internal.platform.system.SystemServices;
import com.ralrelix.internal.util.PermissionChecker;
import com.ralrelix.proximity.core.location.LocationHolder;
import com.ralrelix.proximity.core.location.LocationProvider;

public final class LastKnownLocationProvider implements LocationProvider {
    private static LastKnownLocationProvider instance;
    private SystemServices locationSource;
    private LocationManager locationManager;
    private PermissionChecker permissionChecker;

    /**
     * Only the arguments of the first call are kept; later calls return that instance regardless
     * of what they pass.
     */
    public static LocationProvider getInstance(SystemServices locationSource, PermissionChecker permissionChecker) {
        if (instance == null) {
            instance = new LastKnownLocationProvider(locationSource, permissionChecker);
        }
        return instance;
    }
    
    private LastKnownLocationProvider(SystemServices locationSource, PermissionChecker permissionChecker) {
        this.locationSource = locationSource;
        this.permissionChecker = permissionChecker;
    }
    
    @Override
    public final LocationHolder getLocation() {
        // A null manager is not cached, so the lookup is retried on every call until it succeeds.
        if (this.locationManager == null) {
            this.locationManager = this.locationSource.getLocationManager();
            if (this.locationManager == null) {
                return null;
            }
        }
        if (permissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            Location location;
            // Android reports accuracy as a radius in metres, so only passive fixes tighter than
            // 300 m are accepted here; the network fallback has no accuracy check.
            if ((location = this.locationManager.getLastKnownLocation("passive")) != null && location.getAccuracy() < 300.0f) {
                return toHolder(location);
            }
            if ((location = this.locationManager.getLastKnownLocation("network")) != null) {
                return toHolder(location);
            }
        }
        else {
            this.locationManager = null;
        }
        return null;
    }

    private static LocationHolder toHolder(Location location) {
        return new LocationHolder(location);
    }
}
