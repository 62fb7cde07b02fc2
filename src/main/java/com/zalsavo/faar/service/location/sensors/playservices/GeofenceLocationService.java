package com.zalsavo.faar.service.location.sensors.playservices;

/**
 * Stands in for the geofencing of Google Play Services, which is not to be had here: it only keeps
 * whether geofence monitoring runs.
 */
public final class GeofenceLocationService {
    private static final GeofenceLocationService instance = new GeofenceLocationService();

    private boolean running = false;

    public static GeofenceLocationService getInstance() {
        return instance;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Starts geofence monitoring, or sets it up again when it already runs.
     */
    public synchronized void refresh() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }
}
