/*
 * Stand-in for com.ralrelix.android. BeaconEventListener (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): told by BeaconManager of each beacon
 * sighting.
 */
package com.ralrelix.android;

public interface BeaconEventListener {
    void onBeaconSighting(BeaconSighting sighting);
}
