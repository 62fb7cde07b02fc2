/*
 * Stand-in for com.ralrelix.android. Place (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): a place that visits are made to.
 */
package com.ralrelix.android;

public class Place {
    private final String mIdentifier;
    private final String mName;
    private final Attributes mAttributes;

    public Place(String identifier, String name, Attributes attributes) {
        mIdentifier = identifier;
        mName = name;
        mAttributes = attributes;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }
}
