/*
 * Nests the two-value BeaconType enum inside a final class with no other members.
 */
package com.ralrelix.proximity.core.bluetooth;

public final class BeaconTypeDetector {

    public enum BeaconType {
        IBEACON, GIMBAL
    }
}
