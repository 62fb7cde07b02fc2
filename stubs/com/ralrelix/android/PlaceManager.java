/*
 * Stand-in for com.ralrelix.android. PlaceManager (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): keeps the listeners, whether places are monitored
 * and the visits in progress. There is no beacon radio and no server here: the report* methods are
 * where visits and sightings come in, and while monitoring they go to the listeners.
 */
package com.ralrelix.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaceManager {
    private static PlaceManager sInstance;

    private final List<PlaceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<Visit> mCurrentVisits = new ArrayList<>();
    private boolean mMonitoring;

    private PlaceManager() {
    }

    public static synchronized PlaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlaceManager();
        }
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isMonitoring() {
        return mMonitoring;
    }

    public synchronized void startMonitoring() {
        mMonitoring = true;
    }

    /** Visits in progress are dropped: they can't be followed any more. */
    public synchronized void stopMonitoring() {
        mMonitoring = false;
        mCurrentVisits.clear();
    }

    public synchronized List<Visit> currentVisits() {
        return new ArrayList<>(mCurrentVisits);
    }

    public void reportVisitStart(Visit visit) {
        synchronized (this) {
            if (!mMonitoring) {
                return;
            }
            mCurrentVisits.add(visit);
        }
        for (PlaceEventListener listener : mListeners) {
            listener.onVisitStart(visit);
        }
    }

    /** Ends a visit in progress. */
    public void reportVisitEnd(Visit visit, long departureTimeInMillis) {
        synchronized (this) {
            if (!mMonitoring || !mCurrentVisits.remove(visit)) {
                return;
            }
        }
        visit.setDepartureTimeInMillis(departureTimeInMillis);
        for (PlaceEventListener listener : mListeners) {
            listener.onVisitEnd(visit);
        }
    }

    /** A beacon seen during the visits in progress. */
    public void reportBeaconSighting(BeaconSighting sighting) {
        List<Visit> visits;
        synchronized (this) {
            if (!mMonitoring) {
                return;
            }
            visits = new ArrayList<>(mCurrentVisits);
        }
        for (PlaceEventListener listener : mListeners) {
            listener.onBeaconSighting(sighting, visits);
        }
    }
}
