/*
 * Stand-in for com.ralrelix.android. BeaconManager (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): each instance keeps its listeners and whether it
 * listens. There is no beacon radio here: a sighting comes in through reportBeaconSighting and goes
 * to the listeners of every manager that listens (and to the log while GimbalDebugger says so).
 */
package com.ralrelix.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    private static final List<BeaconManager> sListening = new CopyOnWriteArrayList<>();

    private final List<BeaconEventListener> mListeners = new CopyOnWriteArrayList<>();

    public BeaconManager() {
    }

    public void addListener(BeaconEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BeaconEventListener listener) {
        mListeners.remove(listener);
    }

    public void startListening() {
        if (!sListening.contains(this)) {
            sListening.add(this);
        }
    }

    public void stopListening() {
        sListening.remove(this);
    }

    public static void reportBeaconSighting(BeaconSighting sighting) {
        if (GimbalDebugger.isBeaconSightingsLoggingEnabled()) {
            Log.d("GimbalDebugger", "sighting " + sighting.getBeacon().getIdentifier() + " rssi=" + sighting.getRSSI());
        }
        for (BeaconManager manager : sListening) {
            for (BeaconEventListener listener : manager.mListeners) {
                listener.onBeaconSighting(sighting);
            }
        }
    }
}
