/*
 * Stand-in for com.ralrelix.android. GimbalDebugger (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): whether beacon sightings are written to the log
 * (BeaconManager does it).
 */
package com.ralrelix.android;

public final class GimbalDebugger {
    private static boolean sBeaconSightingsLogging;

    private GimbalDebugger() {
    }

    public static synchronized void enableBeaconSightingsLogging() {
        sBeaconSightingsLogging = true;
    }

    public static synchronized void disableBeaconSightingsLogging() {
        sBeaconSightingsLogging = false;
    }

    public static synchronized boolean isBeaconSightingsLoggingEnabled() {
        return sBeaconSightingsLogging;
    }
}
