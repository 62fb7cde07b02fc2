/*
 * Stand-in for com.ralrelix.android. EstablishedLocationsManager (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): keeps whether it monitors and the
 * established locations reported to it while monitoring (none come from a server here).
 */
package com.ralrelix.android;

import java.util.ArrayList;
import java.util.List;

public final class EstablishedLocationsManager {
    private static EstablishedLocationsManager sInstance;

    private final List<EstablishedLocation> mLocations = new ArrayList<>();
    private boolean mMonitoring;

    private EstablishedLocationsManager() {
    }

    public static synchronized EstablishedLocationsManager getInstance() {
        if (sInstance == null) {
            sInstance = new EstablishedLocationsManager();
        }
        return sInstance;
    }

    public synchronized boolean isMonitoring() {
        return mMonitoring;
    }

    public synchronized void startMonitoring() {
        mMonitoring = true;
    }

    public synchronized void stopMonitoring() {
        mMonitoring = false;
    }

    public synchronized List<EstablishedLocation> getEstablishedLocations() {
        return new ArrayList<>(mLocations);
    }

    public synchronized void reportEstablishedLocation(EstablishedLocation location) {
        if (mMonitoring) {
            mLocations.add(location);
        }
    }
}
