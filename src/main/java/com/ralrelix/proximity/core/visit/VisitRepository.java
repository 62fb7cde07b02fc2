/*
 * Keeps beacon fence visits keyed by fence identifier in a named store, and lists them filtered by
 * beacon type. Because the store is built with the one-argument constructor, its limit is zero and
 * it is never cleared automatically. Type filtering compares enum names rather than enum identity.
 */
package com.ralrelix.proximity.core.visit;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector.BeaconType;
import com.ralrelix.proximity.core.cache.BoundedStore;
import com.ralrelix.proximity.core.cache.Store;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

import java.util.ArrayList;
import java.util.List;

public final class VisitRepository {
    private Store<InternalBeaconFenceVisit> store = null;

    public VisitRepository(String name) {
        this.store = new BoundedStore<InternalBeaconFenceVisit>("VisitRepository." + name);
    }

    public final InternalBeaconFenceVisit getVisit(String beaconFenceIdentifier) {
        // Returns whatever the store holds for this key, which may be null when no visit was put
        // under it.
        return this.store.get(beaconFenceIdentifier, InternalBeaconFenceVisit.class);
    }

    public final void putVisit(String beaconFenceIdentifier, InternalBeaconFenceVisit beaconFenceVisit) {
        this.store.put(beaconFenceIdentifier, beaconFenceVisit);
    }

    private List<InternalBeaconFenceVisit> getAllVisits() {
        return this.store.getAll(InternalBeaconFenceVisit.class);
    }

    public final List<InternalBeaconFenceVisit> getIBeaconVisits() {
        List<InternalBeaconFenceVisit> iBeaconVisits = new ArrayList<InternalBeaconFenceVisit>();
        for (InternalBeaconFenceVisit visit : getAllVisits()) {
            // Visits with no beacon type are excluded here, unlike in getGimbalVisits.
            if (visit.getBeaconType() == null || !visit.getBeaconType().name().equals(BeaconType.IBEACON.name())) {
                continue;
            }
            iBeaconVisits.add(visit);
        }
        return iBeaconVisits;
    }

    // visits without a beacon type count as Gimbal visits
    public final List<InternalBeaconFenceVisit> getGimbalVisits() {
        List<InternalBeaconFenceVisit> gimbalBeaconVisits = new ArrayList<InternalBeaconFenceVisit>();
        for (InternalBeaconFenceVisit visit : getAllVisits()) {
            if (visit.getBeaconType() != null && !visit.getBeaconType().name().equals(BeaconType.GIMBAL.name())) {
                continue;
            }
            gimbalBeaconVisits.add(visit);
        }
        return gimbalBeaconVisits;
    }

    /**
     * Removal keys on each visit's own fence identifier, so it only takes effect for entries that
     * putVisit stored under that same identifier.
     */
    public final void removeVisits(List<InternalBeaconFenceVisit> visits) {
        for (InternalBeaconFenceVisit visit : visits) {
            String identifier = visit.getBeaconFenceIdentifier();
            this.store.remove(identifier);
        }
    }
}
