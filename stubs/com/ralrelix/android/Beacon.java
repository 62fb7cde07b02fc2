/*
 * Stand-in for com.ralrelix.android. Beacon (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): a Bluetooth beacon as the SDK describes it.
 */
package com.ralrelix.android;

public class Beacon {
    public enum BatteryLevel {
        LOW, MEDIUM, HIGH
    }

    private final String mIdentifier;
    private final String mName;
    private final String mUuid;
    private final String mIconURL;
    private final BatteryLevel mBatteryLevel;
    private final int mTemperature;

    public Beacon(String identifier, String name, String uuid, String iconURL, BatteryLevel batteryLevel,
                  int temperature) {
        mIdentifier = identifier;
        mName = name;
        mUuid = uuid;
        mIconURL = iconURL;
        mBatteryLevel = batteryLevel;
        mTemperature = temperature;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getIconURL() {
        return mIconURL;
    }

    public BatteryLevel getBatteryLevel() {
        return mBatteryLevel;
    }

    public int getTemperature() {
        return mTemperature;
    }
}
