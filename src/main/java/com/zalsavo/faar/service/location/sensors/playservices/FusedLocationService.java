package com.zalsavo.faar.service.location.sensors.playservices;

/**
 * Stands in for the fused location updates of Google Play Services, which are not to be had here:
 * it only keeps whether the updates run.
 */
public final class FusedLocationService {
    private static final FusedLocationService instance = new FusedLocationService();

    private boolean running = false;

    public static FusedLocationService getInstance() {
        return instance;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        running = false;
    }
}
