package com.ralrelix.proximity.impl;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector.BeaconType;

/**
 * A visit to a beacon fence. The beacon type may be null, for a visit whose type is not known.
 */
public final class InternalBeaconFenceVisit {
    private final String beaconFenceIdentifier;
    private final BeaconType beaconType;

    public InternalBeaconFenceVisit(String beaconFenceIdentifier, BeaconType beaconType) {
        this.beaconFenceIdentifier = beaconFenceIdentifier;
        this.beaconType = beaconType;
    }

    public final String getBeaconFenceIdentifier() {
        return this.beaconFenceIdentifier;
    }

    public final BeaconType getBeaconType() {
        return this.beaconType;
    }
}
