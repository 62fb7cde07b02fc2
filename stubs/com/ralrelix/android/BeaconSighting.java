/*
 * Stand-in for com.ralrelix.android. BeaconSighting (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): one reception of a beacon, with its signal
 * strength and time.
 */
package com.ralrelix.android;

public class BeaconSighting {
    private final Beacon mBeacon;
    private final int mRSSI;
    private final long mTimeInMillis;

    public BeaconSighting(Beacon beacon, int rssi, long timeInMillis) {
        mBeacon = beacon;
        mRSSI = rssi;
        mTimeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return mBeacon;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }
}
