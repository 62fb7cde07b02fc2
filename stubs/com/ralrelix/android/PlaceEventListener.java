/*
 * Stand-in for com.ralrelix.android. PlaceEventListener (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): told by PlaceManager of visits and of beacon
 * sightings during visits.
 */
package com.ralrelix.android;

import java.util.List;

public interface PlaceEventListener {
    void onVisitStart(Visit visit);

    void onVisitEnd(Visit visit);

    void onBeaconSighting(BeaconSighting sighting, List<Visit> visits);
}
